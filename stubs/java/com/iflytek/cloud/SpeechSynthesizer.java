// Plain stand-in for the iFlytek speech cloud SDK (com.iflytek.cloud), written from this project's callers.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The speech synthesizer. There is no speaker here: speaking a text reports its begin at once and its
 * completion after a time that grows with the text (SPEAK_MILLIS_PER_CHAR), on the main thread; pausing holds
 * that time and resuming goes on with what was left.
 */
public class SpeechSynthesizer {
    public static final long SPEAK_MILLIS_PER_CHAR = 100;
    private static String speakingText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SynthesizerListener listener;
    private Runnable completion;
    private String pausedText;
    private long remaining;
    private long startedAt;
    private boolean paused;

    private SpeechSynthesizer() {
    }

    /** The speaker's part, for the host side: the text being spoken now, or null while silent or paused. */
    public static String speakingText() {
        return speakingText;
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (initListener != null) synthesizer.handler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        return synthesizer;
    }

    public int startSpeaking(String text, SynthesizerListener synthesizerListener) {
        stopSpeaking();
        SynthesizerListener current = synthesizerListener;
        listener = current;
        remaining = Math.max(1, text == null ? 0 : text.length()) * SPEAK_MILLIS_PER_CHAR;
        completion = () -> {
            completion = null;
            listener = null;
            speakingText = null;
            current.onCompleted(null);
        };
        speakingText = text;
        current.onSpeakBegin();
        schedule();
        return ErrorCode.SUCCESS;
    }

    public void pauseSpeaking() {
        if (completion == null || paused) return;
        paused = true;
        handler.removeCallbacks(completion);
        remaining -= SystemClock.uptimeMillis() - startedAt;
        pausedText = speakingText;
        speakingText = null;
        listener.onSpeakPaused();
    }

    public void resumeSpeaking() {
        if (completion == null || !paused) return;
        speakingText = pausedText;
        listener.onSpeakResumed();
        schedule();
    }

    public void stopSpeaking() {
        if (completion != null) handler.removeCallbacks(completion);
        completion = null;
        listener = null;
        paused = false;
        speakingText = null;
    }

    public boolean destroy() {
        stopSpeaking();
        return true;
    }

    private void schedule() {
        paused = false;
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(completion, Math.max(0, remaining));
    }
}
