/*
 * Debounces clicks per view by storing the time of the last accepted click in a view tag.
 */
package com.telvelia.agent.util;

import android.os.SystemClock;
import android.view.View;

import com.telvelia.agent.R;

public class ViewUtil {
    /** 防抖：距离该 View 上一次被接受的点击不足 intervalMillis 时返回 true（重复点击，应忽略） */
    public static boolean isViewRepeatClick(View view, int intervalMillis) {
        long now = SystemClock.elapsedRealtime();
        Object last = view.getTag(R.id.tag_last_click_time);
        if (last instanceof Long && now - (Long) last < intervalMillis) return true;
        // Only accepted clicks update the tag: with 500 ms, clicks at 0, 300 and 600 give false,
        // true and false.
        view.setTag(R.id.tag_last_click_time, now);
        return false;
    }
}
