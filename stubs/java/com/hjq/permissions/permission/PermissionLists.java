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
}
