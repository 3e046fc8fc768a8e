/*
 * Checks whether the app may run tasks: its own accessibility service must be enabled, and it must
 * be allowed to draw overlays.
 */
package com.telvelia.agent.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.telvelia.agent.service.TaskAccessibilityService;

public class PermissionUtils {
    /** 执行任务需要：本应用的无障碍服务已开启，且可以在其他应用上层显示 */
    public static boolean checkRunTaskPermission(Context context) {
        return isAccessibilityServiceEnabled(context) && Settings.canDrawOverlays(context);
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // An empty or missing setting means that no service is enabled.
        if (TextUtils.isEmpty(enabled)) return false;
        ComponentName service = new ComponentName(context, TaskAccessibilityService.class);
        for (String name : enabled.split(":")) {
            // The setting joins flattened component names with ':'. Comparing parsed
            // ComponentNames matches both the short and the full class form, and an entry that
            // fails to parse gives null, which never matches.
            if (service.equals(ComponentName.unflattenFromString(name))) return true;
        }
        return false;
    }
}
