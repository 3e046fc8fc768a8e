package com.telvelia.agent.ui;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * Keeps the enclosing activity in this$0 for use when the request result arrives.
 */
class PermissionActivity$4 implements OnPermissionCallback {
  final PermissionActivity this$0;

  PermissionActivity$4(final PermissionActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
  }
}
