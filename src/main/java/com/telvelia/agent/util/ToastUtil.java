/*
 * Routes short toasts through a main-looper Handler; even callers on the main thread see the toast
 * only after the current message finishes.
 */
package com.telvelia.agent.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.telvelia.agent.App;

public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 在主线程显示提示，任何线程都可调用 */
    public static void toastUi(String message) {
        MAIN.post(() -> Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
