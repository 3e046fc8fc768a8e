// Plain stand-in for the iFlytek speech cloud SDK (com.iflytek.cloud), written from this project's callers.
package com.iflytek.cloud;

import android.content.Context;

/** Sets the SDK up for the application; the stand-in has no service to connect to. */
public class SpeechUtility {
    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) utility = new SpeechUtility();
        return utility;
    }
}
