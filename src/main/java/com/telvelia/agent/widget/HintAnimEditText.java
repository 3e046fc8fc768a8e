/*
 * An edit text whose hint cycles through a list. setHintList restarts the cycle at the first hint,
 * a runnable that reposts itself advances it every three seconds, and detaching from the window
 * stops it.
 */
package com.telvelia.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/** 输入框：提示文字在多条之间轮换，切换时淡入 */
public class HintAnimEditText extends AppCompatEditText {
    private static final long HINT_INTERVAL_MILLIS = 3000;
    private final List<String> hints = new ArrayList<>();
    private int hintIndex;
    private final Runnable nextHint = new Runnable() {
        @Override
        public void run() {
            // Guards the modulo against an empty list.
            if (hints.isEmpty()) return;
            // Wraps around: with three hints the index runs 0, 1, 2, 0.
            hintIndex = (hintIndex + 1) % hints.size();
            showHint();
            postDelayed(this, HINT_INTERVAL_MILLIS);
        }
    };

    public HintAnimEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHintList(List<String> hintList) {
        // Cancels any pending step first, so repeated calls never run two cycles at once.
        removeCallbacks(nextHint);
        hints.clear();
        hints.addAll(hintList);
        hintIndex = 0;
        if (hints.isEmpty()) return;
        showHint();
        // A single hint stays fixed, with no timer.
        if (hints.size() > 1) postDelayed(nextHint, HINT_INTERVAL_MILLIS);
    }

    private void showHint() {
        setHint(hints.get(hintIndex));
        // Fades in only when the field is empty, because the hint is hidden otherwise.
        if (getText() == null || getText().length() == 0) {
            AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setDuration(300);
            startAnimation(fadeIn);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(nextHint);
        super.onDetachedFromWindow();
    }
}
