// Stand-in for the XXPermissions library (com.hjq.permissions), written from this project's callers; runtime permissions through Android's own API.
package com.hjq.permissions;

import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/** Gets the outcome of a permission request. */
public interface OnPermissionCallback {
    void onResult(List<IPermission> grantedList, List<IPermission> deniedList);
}
