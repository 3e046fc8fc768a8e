/*
 * Keeps a process-wide list of live activities by listening to lifecycle callbacks, so every open
 * screen can be finished at once. Only activities created after the singleton is registered with
 * the Application are tracked, and each stays referenced until its onActivityDestroyed.
 */
package com.telvelia.agent.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** 记录已创建的页面，用于统一关闭 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager INSTANCE = new ActivityManager();
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /** 关闭所有页面 */
    public void finishAllActivities() {
        finishAllActivities(null);
    }

    /** 关闭除 except 类型以外的所有页面 */
    public void finishAllActivities(Class<?> except) {
        // Loops over a copy, so removals made by onActivityDestroyed cannot disturb the iteration.
        for (Activity activity : new ArrayList<>(activities)) {
            // isInstance also spares subclasses of except; finish only requests closing, so
            // entries leave the list later, on destroy.
            if (except == null || !except.isInstance(activity)) activity.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
