/*
 * Sets up process-wide state when the application starts, and gives static access to it
 * afterwards. onCreate stores the application context, initializes the MMKV cache, registers the
 * activity tracker for lifecycle callbacks and initializes InternalApi. One JavApi instance is
 * shared through getJavApi.
 */
package com.telvelia.agent;

import android.app.Application;
import android.content.Context;

import com.iflytek.cloud.SpeechUtility;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.telvelia.agent.interaltest.InternalApi;
import com.telvelia.agent.net.JavApi;
import com.telvelia.agent.util.ActivityManager;

public class App extends Application {
    private static Context context;
    private static final JavApi JAV_API = new JavApi();
    private static volatile boolean speeching; // 是否正在语音输入

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is stored before the other initializers run, and getContext returns null
        // until onCreate reaches this line.
        context = this;
        MMKVCache.initialize(this);
        registerActivityLifecycleCallbacks(ActivityManager.getInstance());
        InternalApi.getInstance().init(this);
    }

    /** 内测服务器报文的加解密 */
    public static JavApi getJavApi() {
        return JAV_API;
    }

    public static Context getContext() {
        return context;
    }

    public static void setSpeeching(boolean isSpeeching) {
        speeching = isSpeeching;
    }

    /** 初始化讯飞语音 */
    public static void initializeMsc(Context context) {
        // Passes the application context even when given an activity, so the speech utility keeps
        // no activity alive. onCreate does not call this, so callers must run it before using
        // speech.
        SpeechUtility.createUtility(context.getApplicationContext(), "engine_mode=cloud");
    }
}
