// Stand-in for the XXPermissions library (com.hjq.permissions), written from this project's callers; runtime permissions through Android's own API.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** Asks for runtime permissions and reports which were granted and which denied. */
public final class XXPermissions {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();
    private final Context context;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(IPermission permission) {
        permissions.add(permission);
        return this;
    }

    /**
     * Asks the user for the permissions, through the activity's result registry: the system's request for runtime
     * permissions, or the settings page for drawing over other apps. The callback gets them split by the outcome.
     */
    @SuppressWarnings("unchecked")
    public void request(OnPermissionCallback callback) {
        ComponentActivity activity = (ComponentActivity) context;
        String key = "XXPermissions#" + NEXT_KEY.incrementAndGet();
        ActivityResultLauncher<Object>[] launcher = new ActivityResultLauncher[1];
        Runnable report = () -> {
            launcher[0].unregister();
            List<IPermission> granted = new ArrayList<>();
            List<IPermission> denied = new ArrayList<>();
            for (IPermission p : permissions) (isGrantedPermission(activity, p) ? granted : denied).add(p);
            callback.onResult(granted, denied);
        };
        if (isOverlay(permissions.get(0))) {
            launcher[0] = (ActivityResultLauncher<Object>) (ActivityResultLauncher<?>) activity.getActivityResultRegistry()
                    .register(key, new ActivityResultContracts.StartActivityForResult(), result -> report.run());
            launcher[0].launch(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.fromParts("package", activity.getPackageName(), null)));
            return;
        }
        String[] names = new String[permissions.size()];
        for (int i = 0; i < names.length; i++) names[i] = permissions.get(i).getPermissionName();
        launcher[0] = (ActivityResultLauncher<Object>) (ActivityResultLauncher<?>) activity.getActivityResultRegistry()
                .register(key, new ActivityResultContracts.RequestMultiplePermissions(), result -> report.run());
        launcher[0].launch(names);
    }

    private static boolean isOverlay(IPermission permission) {
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission.getPermissionName());
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        if (isOverlay(permission)) return Settings.canDrawOverlays(context);
        return ContextCompat.checkSelfPermission(context, permission.getPermissionName()) == PackageManager.PERMISSION_GRANTED;
    }

    /** True when one of the denied permissions may no longer be asked for: only the settings page can grant it. */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> permissions) {
        for (IPermission p : permissions) {
            if (!isGrantedPermission(activity, p)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the app's page in the system settings, where the permissions can be granted by hand. */
    public static void startPermissionActivity(Context context, List<IPermission> permissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
