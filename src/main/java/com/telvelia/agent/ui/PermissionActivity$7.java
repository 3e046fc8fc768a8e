package com.telvelia.agent.ui;

import com.telvelia.agent.widget.PermissionTipDialog;

class PermissionActivity$7 implements PermissionTipDialog.UserSelectorListener {
  final PermissionActivity this$0;

  PermissionActivity$7(final PermissionActivity this$0) {
    this.this$0 = this$0;
  }

  @Override
  public void onFailed() {}

  @Override
  public void onSuccess() {
    // Always passes START_FROM_RUN_TASK, whatever start source this activity had. Declining the
    // dialog does nothing.
    PermissionAccTipActivity.launch(this$0, PermissionActivity.START_FROM_RUN_TASK);
  }
}
