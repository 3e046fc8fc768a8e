/*
 * A permission-explanation dialog that reuses EmmTipDialog with agree and refuse labels from
 * resources, mapping confirm to onSuccess and cancel to onFailed; as in the parent, cancelling
 * with the back key calls neither.
 */
package com.telvelia.agent.widget;

import android.content.Context;

import com.telvelia.agent.R;

/** 权限说明对话框：同意 (onSuccess) 或拒绝 (onFailed) */
public class PermissionTipDialog extends EmmTipDialog {
    public interface UserSelectorListener {
        void onSuccess();

        void onFailed();
    }

    public PermissionTipDialog(Context context, String message, UserSelectorListener listener) {
        // The labels come from the passed context, so they follow its locale.
        super(context, message, context.getString(R.string.permission_agree), context.getString(R.string.permission_refuse),
                new EmmTipListener() {
                    @Override
                    public void onConfirm() {
                        listener.onSuccess();
                    }

                    @Override
                    public void onCancel() {
                        listener.onFailed();
                    }
                });
    }
}
