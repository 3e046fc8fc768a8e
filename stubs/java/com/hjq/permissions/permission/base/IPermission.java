// Stand-in for the XXPermissions library (com.hjq.permissions), written from this project's callers; runtime permissions through Android's own API.
package com.hjq.permissions.permission.base;

/** One permission that the app can ask for. */
public interface IPermission {
    String getPermissionName();
}
