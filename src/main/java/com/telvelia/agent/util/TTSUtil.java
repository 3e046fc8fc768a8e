/*
 * Wraps one shared iFlytek SpeechSynthesizer for the whole process. play creates it on first use
 * with the application context, pause, resume and stop act on it only once it exists, and destroy
 * releases it so the next play builds a new one.
 */
package com.telvelia.agent.util;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.telvelia.agent.App;

/** 语音播报（讯飞语音合成） */
public class TTSUtil {
    private static final TTSUtil INSTANCE = new TTSUtil();
    private SpeechSynthesizer synthesizer;

    public static TTSUtil getInstance() {
        return INSTANCE;
    }

    public void play(String text) {
        // This default listener ignores every callback, for callers that need no progress or
        // completion events.
        play(text, new SynthesizerListener() {
            @Override
            public void onSpeakBegin() {
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
            }

            @Override
            public void onCompleted(SpeechError error) {
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        });
    }

    public void play(String text, SynthesizerListener listener) {
        if (synthesizer == null) synthesizer = SpeechSynthesizer.createSynthesizer(App.getContext(), null);
        // The listener receives this utterance's begin, progress and completion callbacks.
        synthesizer.startSpeaking(text, listener);
    }

    public void pause() {
        if (synthesizer != null) synthesizer.pauseSpeaking();
    }

    public void resume() {
        if (synthesizer != null) synthesizer.resumeSpeaking();
    }

    public void stop() {
        // Does nothing before the first play or after destroy.
        if (synthesizer != null) synthesizer.stopSpeaking();
    }

    /** 释放合成对象，下次播放时重新创建 */
    public void destroy() {
        if (synthesizer != null) synthesizer.destroy();
        // Cleared so that a later play recreates the synthesizer instead of using the destroyed
        // one.
        synthesizer = null;
    }
}
