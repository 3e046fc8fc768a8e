package com.telvelia.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.telvelia.agent.R;

/** 权限说明对话框：同意 (onSuccess) 或拒绝 (onFailed) */
public class PermissionTipDialog extends Dialog {
    private final String message;
    private final UserSelectorListener listener;

    public interface UserSelectorListener {
        void onSuccess();

        void onFailed();
    }

    public PermissionTipDialog(Context context, String message, UserSelectorListener listener) {
        super(context, R.style.mscan_dialog_styles_loading);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_emm_tip);
        ((TextView) findViewById(R.id.tipMessage)).setText(message);
        TextView confirm = findViewById(R.id.tipConfirm);
        TextView cancel = findViewById(R.id.tipCancel);
        confirm.setText(R.string.permission_agree);
        cancel.setText(R.string.permission_refuse);
        confirm.setOnClickListener(v -> {
            dismiss();
            listener.onSuccess();
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.onFailed();
        });
    }
}
