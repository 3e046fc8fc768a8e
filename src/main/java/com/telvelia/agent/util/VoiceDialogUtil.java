/*
 * Manages one dictation dialog at a time: showing a new one dismisses the old one, volume updates
 * go to the current one, and the dialog's stop action calls stopListening on the recognizer passed
 * in.
 */
package com.telvelia.agent.util;

import android.content.Context;

import com.iflytek.cloud.SpeechRecognizer;
import com.telvelia.agent.widget.VoiceListeningDialog;

/** 语音听写时的"正在听"对话框 */
public class VoiceDialogUtil {
    private static final VoiceDialogUtil INSTANCE = new VoiceDialogUtil();
    private VoiceListeningDialog dialog;

    public static VoiceDialogUtil getInstance() {
        return INSTANCE;
    }

    /** 显示对话框；停止按钮和返回键结束听写 */
    public void showUiVoiceListeningDialog(Context context, SpeechRecognizer recognizer) {
        dismissDialog();
        dialog = new VoiceListeningDialog(context, recognizer::stopListening);
        dialog.showAsUiWindow();
    }

    public void updateVolume(int volume) {
        // Ignored when no dialog is held.
        if (dialog != null) dialog.updateVolume(volume);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
