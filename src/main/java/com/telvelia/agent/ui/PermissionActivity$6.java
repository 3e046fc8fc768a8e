package com.telvelia.agent.ui;

import com.telvelia.agent.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

/**
 * 位置权限申请结果回调
 */
class PermissionActivity$6 implements OnPermissionCallback {

  final PermissionActivity this$0;

  PermissionActivity$6(final PermissionActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
    // Returns when everything was granted. A denial that can still be asked again shows no
    // message.
    if (deniedPermissions.isEmpty()) return;
    boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(PermissionActivity.access$300(this$0), deniedPermissions);
    if (doNotAskAgain) {
      ToastUtil.toastUi("\u8bf7\u624b\u52a8\u6388\u4e88\u8bfb\u53d6\u4f4d\u7f6e\u6743\u9650\uff01");
      // Opens the system settings page for the denied permissions, the only place to grant them
      // after a permanent refusal.
      XXPermissions.startPermissionActivity(PermissionActivity.access$400(this$0), deniedPermissions);
    }

  }
}
