/*
 * A loading dialog built only through its Builder; its content and style are set in the
 * constructor.
 */
package com.telvelia.agent.widget;

import android.app.Dialog;
import android.content.Context;

import com.telvelia.agent.R;

/** 加载中对话框 */
public class MiniLoadDialog extends Dialog {
    private MiniLoadDialog(Context context) {
        super(context, R.style.mscan_dialog_styles_loading);
        setContentView(R.layout.dialog_mini_load);
        // Outside taps do not close it, but the back key still can, since cancelable is left at
        // its default.
        setCanceledOnTouchOutside(false);
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public MiniLoadDialog create() {
            return new MiniLoadDialog(context);
        }
    }
}
