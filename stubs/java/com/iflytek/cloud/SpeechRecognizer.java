// Plain stand-in for the iFlytek speech cloud SDK (com.iflytek.cloud), written from this project's callers.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

/**
 * The dictation recognizer. There is no microphone here: what a user says is queued by the host side with
 * {@link #queueUtterance(String)}. Listening reports its begin, then answers the next queued utterance on the main
 * thread with the SDK's callbacks (volume, end, one JSON result); with nothing queued it reports a no-speech error
 * once the front end point (VAD_BOS) has passed, or at once when listening is stopped.
 */
public class SpeechRecognizer {
    private static final ArrayDeque<String> UTTERANCES = new ArrayDeque<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;
    private boolean waitingForSpeech;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) recognizer.handler.post(() -> initListener.onInit(ErrorCode.SUCCESS));
        return recognizer;
    }

    /** The microphone's part: the next utterance that listening hears. */
    public static void queueUtterance(String text) {
        synchronized (UTTERANCES) {
            UTTERANCES.add(text);
        }
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) params.clear();
        else params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener recognizerListener) {
        handler.removeCallbacksAndMessages(null);
        listener = recognizerListener;
        listening = true;
        waitingForSpeech = false;
        String text;
        synchronized (UTTERANCES) {
            text = UTTERANCES.poll();
        }
        handler.post(() -> listener.onBeginOfSpeech());
        if (text == null) {
            waitingForSpeech = true;
            handler.postDelayed(this::noSpeech, parseLong(params.get(SpeechConstant.VAD_BOS), 5000));
            return ErrorCode.SUCCESS;
        }
        handler.post(() -> listener.onVolumeChanged(Math.min(30, text.length()), new byte[0]));
        handler.post(() -> {
            listening = false;
            listener.onEndOfSpeech();
        });
        handler.post(() -> listener.onResult(new RecognizerResult(toJson(text)), true));
        return ErrorCode.SUCCESS;
    }

    public void stopListening() {
        if (waitingForSpeech) {
            handler.removeCallbacksAndMessages(null);
            noSpeech();
        }
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        listening = false;
        waitingForSpeech = false;
    }

    public boolean isListening() {
        return listening;
    }

    public boolean destroy() {
        cancel();
        listener = null;
        return true;
    }

    private void noSpeech() {
        listening = false;
        waitingForSpeech = false;
        if (listener != null) listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
    }

    /** The dictation result format: words (ws), each with its candidates (cw). */
    private static String toJson(String text) {
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < text.length(); ) {
                int end = text.offsetByCodePoints(i, 1);
                ws.put(new JSONObject().put("bg", 0).put("cw",
                        new JSONArray().put(new JSONObject().put("sc", 0).put("w", text.substring(i, end)))));
                i = end;
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long parseLong(String value, long def) {
        try {
            return value == null ? def : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
