package com.telvelia.agent.ui;

import com.telvelia.agent.util.ToastUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

class PermissionActivity$3 implements OnPermissionCallback {
  final PermissionActivity this$0;

  PermissionActivity$3(final PermissionActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
    // Returns when every permission was granted. A plain denial also gets no reaction, because
    // only a permanent refusal is acted on.
    if (deniedPermissions.isEmpty()) return;
    // Both calls pass the activity to the permission library as its context.
    boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(PermissionActivity.access$100(this$0), deniedPermissions);
    if (doNotAskAgain) {
      ToastUtil.toastUi("\u8bf7\u624b\u52a8\u6388\u4e88\u8bfb\u53d6\u5e94\u7528\u5217\u8868\u6743\u9650");
      // 如果是被永久拒绝就跳转到应用权限系统设置页面
      XXPermissions.startPermissionActivity(PermissionActivity.access$200(this$0), deniedPermissions);
    }
  }
}
