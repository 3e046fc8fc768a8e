// Stand-in for the XXPermissions library (com.hjq.permissions), written from this project's callers; runtime permissions through Android's own API.
package com.hjq.permissions.permission;

import android.Manifest;

import com.hjq.permissions.permission.base.IPermission;

/** The permissions the app asks for. */
public final class PermissionLists {
    private PermissionLists() {
    }

    public static IPermission getRecordAudioPermission() {
        return () -> Manifest.permission.RECORD_AUDIO;
    }

    /** Reading the list of installed apps (a permission that some systems define; granted like a runtime one). */
    public static IPermission getGetInstalledAppsPermission() {
        return () -> "com.android.permission.GET_INSTALLED_APPS";
    }

    /** Drawing over other apps: a special permission, granted in the system settings. */
    public static IPermission getSystemAlertWindowPermission() {
        return () -> Manifest.permission.SYSTEM_ALERT_WINDOW;
    }

    public static IPermission getReadMediaImagesPermission() {
        return () -> Manifest.permission.READ_MEDIA_IMAGES;
    }

    public static IPermission getAccessFineLocationPermission() {
        return () -> Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
