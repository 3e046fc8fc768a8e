/*
 * Shows a listening dialog near the bottom of the screen with an animated icon, a VoiceWaveView
 * bar meter, a prompt and a stop button; touching outside does not close it. The caller builds it
 * with an OnBackListener, shows it through showAsSystemWindow or showAsUiWindow, then feeds it
 * through updateVolume and setListeningText. The back key and the stop button leave the same way:
 * App.setSpeeching(false), then dismiss, then the listener's onDismiss.
 */
package com.telvelia.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import butterknife.BindView;
import butterknife.OnClick;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.nesun.xdroidmvp.kit.KnifeKit;

public class VoiceListeningDialog extends Dialog {

    /**
     * These four fields are filled by VoiceListeningDialog_ViewBinding during onCreate and stay
     * null until then.
     */
    @BindView(R.id.voice_listening_icon)
    ImageView     voiceListeningIcon;
    @BindView(R.id.voice_listening_wave_view)
    VoiceWaveView voiceWaveView;
    @BindView(R.id.stopButton)
    AppCompatButton stopButton;
    @BindView(R.id.voice_listening_text)
    TextView        listeningText;

    private Context        mContext;
    OnBackListener mOnBackListener;

    public VoiceListeningDialog(Context context, OnBackListener onBackListener) {
        super(context, R.style.mscan_dialog_styles_loading);
        mContext = context;
        mOnBackListener = onBackListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflating, binding, then setting the content makes the views reachable once onCreate has
        // run; before that, the null checks in updateVolume and setListeningText turn those calls
        // into no-ops.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_voice_listening2, null);
        KnifeKit.bind(this, view);
        setContentView(view);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        listeningText.setText("您请说，我正在听");

        // 启动图标的动画
        if (voiceListeningIcon != null) {
            // Only a drawable that implements Animatable is started; a static image is left as it
            // is.
            if (voiceListeningIcon.getDrawable() instanceof Animatable) {
                ((Animatable) voiceListeningIcon.getDrawable()).start();
            }
        }
    }

    public void updateVolume(int volume) {
        if (voiceWaveView != null) {
            voiceWaveView.updateVolume(volume);
        }
    }

    public void setListeningText(String text) {
        if (listeningText != null) {
            listeningText.setText(text);
        }
    }

    public void showAsSystemWindow() {
        // TYPE_APPLICATION_OVERLAY lets the dialog sit above other apps, which Android allows only
        // with the overlay permission granted; both show methods anchor it bottom-centre, lifted
        // 300 px by params.y.
        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = 300;
        getWindow().setAttributes(params);

        show();
    }

    public void showAsUiWindow() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.y = 300;
        getWindow().setAttributes(params);
        show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on ACTION_DOWN and true is returned, so the default Dialog cancel does
        // not also run; every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            App.setSpeeching(false);
            dismiss();
            if (mOnBackListener != null) {
                mOnBackListener.onDismiss();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnBackListener {
        void onDismiss();
    }

    @OnClick({R.id.stopButton})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stopButton:
                App.setSpeeching(false);
                dismiss();
                if (mOnBackListener != null) {
                    mOnBackListener.onDismiss();
                }
                break;
            default:
                break;
        }
    }
}
