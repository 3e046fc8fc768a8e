/*
 * Process-wide helper for assistants: a flag for whether the chat screen runs a task, Assistant
 * lookup by id, and reminders made of a repeating vibration plus stopping speech.
 */
package com.telvelia.agent.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.model.Assistant;

/** 助理（场景）相关：运行状态、查询、提醒 */
public class AssistantUtil {
    private static final AssistantUtil INSTANCE = new AssistantUtil();
    private static final long[] VIBRATE_PATTERN = {0, 800, 600};
    /**
     * volatile so that a write from one thread is seen by readers on other threads.
     */
    private volatile boolean botChatRunningTask;

    public static AssistantUtil getInstance() {
        return INSTANCE;
    }

    /** 聊天界面是否有任务在执行 */
    public void setBotChatRunningTask(boolean running) {
        botChatRunningTask = running;
    }

    public Assistant getAssistantById(long id) {
        // The database key is the decimal string of the id, so 42 becomes "42".
        return NesunDbManager.getInstance().getById(Assistant.class, String.valueOf(id));
    }

    /** 震动提醒，直到 stopVibrate */
    public void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Waveform timings alternate off and on: wait 0 ms, vibrate 800 ms, pause 600 ms; repeat
        // index 0 loops from the start until cancel.
        if (vibrator != null) vibrator.vibrate(VibrationEffect.createWaveform(VIBRATE_PATTERN, 0));
    }

    public void stopVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.cancel();
    }

    /** 停止语音提醒 */
    public void stopVoiceRemind() {
        TTSUtil.getInstance().stop();
    }
}
