/*
 * Shows AlertDialog confirmations through one shared instance that holds at most one dialog: each
 * show first dismisses the previous one, and releaseDialog closes it and forgets it. Button
 * presses are forwarded to an OnDialogClickListener.
 */
package com.telvelia.agent.util;

import android.app.Activity;
import android.app.AlertDialog;

/** 确认对话框 */
public class DialogUtil {
    /** 公测申请：第4个参数为标题，第5个为申请按钮 */
    public static final int TYPE_BETA_APPLY = 99;
    private static final DialogUtil INSTANCE = new DialogUtil();
    private AlertDialog dialog;

    public static DialogUtil getInstance() {
        return INSTANCE;
    }

    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    /** 应用内确认框：确认按钮为 confirmText，取消按钮为 cancelText；公测申请类型见 TYPE_BETA_APPLY */
    public void showConfirmDialogApp(int type, Activity context, String content, String confirmText, String cancelText,
                                     OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(content);
        // In beta-apply mode the apply button carries cancelText and reports onCancel, while the
        // fixed close button reports onConfirm.
        if (type == TYPE_BETA_APPLY) {
            builder.setTitle(confirmText)
                    .setPositiveButton(cancelText, (d, w) -> listener.onCancel())
                    .setNegativeButton("关闭", (d, w) -> listener.onConfirm());
        } else {
            builder.setPositiveButton(confirmText, (d, w) -> listener.onConfirm())
                    .setNegativeButton(cancelText, (d, w) -> listener.onCancel());
        }
        // Cancelable, so the back key can close it without calling either listener method.
        show(builder, true);
    }

    /** 必须选择的确认框：不能点外部或返回关闭 */
    public void showConfirmDialog(int type, Activity context, String content, String confirmText, String cancelText,
                                  OnDialogClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(content)
                .setPositiveButton(confirmText, (d, w) -> listener.onConfirm())
                .setNegativeButton(cancelText, (d, w) -> listener.onCancel());
        // Not cancelable, so the user can close it only through one of the two buttons.
        show(builder, false);
    }

    private void show(AlertDialog.Builder builder, boolean cancelable) {
        // Dismisses any dialog still showing, so only the latest one stays referenced.
        releaseDialog();
        dialog = builder.setCancelable(cancelable).create();
        dialog.show();
    }

    public void releaseDialog() {
        // Skips dismiss when the dialog is not showing; the reference is cleared either way.
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
        dialog = null;
    }
}
