// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.log;

import android.util.Log;

/** Logging to android.util.Log; a Throwable as the last argument is logged with its stack trace. */
public class XLog {
    public static final String TAG = "XLog";

    public static void d(String msg, Object... args) {
        log(Log.DEBUG, TAG, msg, args);
    }

    public static void d(String tag, String msg, Object... args) {
        log(Log.DEBUG, tag, msg, args);
    }

    public static void e(String msg, Object... args) {
        log(Log.ERROR, TAG, msg, args);
    }

    public static void e(String tag, String msg, Object... args) {
        log(Log.ERROR, tag, msg, args);
    }

    private static void log(int level, String tag, String msg, Object... args) {
        Throwable t = args.length > 0 && args[args.length - 1] instanceof Throwable
                ? (Throwable) args[args.length - 1] : null;
        String text = String.valueOf(msg);
        if (t != null) text += '\n' + Log.getStackTraceString(t);
        Log.println(level, tag, text);
    }
}
