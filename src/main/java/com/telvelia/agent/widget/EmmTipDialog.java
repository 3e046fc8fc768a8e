/*
 * A custom Dialog with a message and two buttons. The texts are fixed at construction and bound to
 * the layout in onCreate, and each button dismisses the dialog before calling its listener method.
 */
package com.telvelia.agent.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.telvelia.agent.R;

/** 提示确认框：一条消息，确认和取消两个按钮，点击后关闭 */
public class EmmTipDialog extends Dialog {
    private final String message;
    private final String confirmText;
    private final String cancelText;
    private final EmmTipListener listener;

    public interface EmmTipListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The dialog stays cancelable by the back key, which calls neither listener method.
     */
    public EmmTipDialog(Context context, String message, String confirmText, String cancelText, EmmTipListener listener) {
        super(context, R.style.mscan_dialog_styles_loading);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_emm_tip);
        ((TextView) findViewById(R.id.tipMessage)).setText(message);
        TextView confirm = findViewById(R.id.tipConfirm);
        TextView cancel = findViewById(R.id.tipCancel);
        confirm.setText(confirmText);
        cancel.setText(cancelText);
        confirm.setOnClickListener(v -> {
            // Dismissing first means the listener runs with this dialog already closed.
            dismiss();
            listener.onConfirm();
        });
        cancel.setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
    }
}
