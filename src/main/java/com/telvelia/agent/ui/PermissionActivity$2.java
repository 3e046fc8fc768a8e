package com.telvelia.agent.ui;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Holds the activity in this$0 so the callback can reach it after the request returns.
 */
class PermissionActivity$2 implements OnPermissionCallback {
  final PermissionActivity this$0;

  PermissionActivity$2(final PermissionActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
    deniedPermissions.isEmpty();
  }
}
