/*
 * Places a tip layout beside a highlight rectangle inside the guide overlay. addTo inflates the
 * layout, measures it against the overlay's size, and sets margins from the chosen side of the
 * rectangle. Any gravity other than LEFT, TOP or RIGHT puts the tip below.
 */
package com.telvelia.agent.guide.model;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** 放在高亮区域旁边的说明布局：gravity 为 LEFT、TOP、RIGHT 或 BOTTOM */
public class RelativeGuide {
    private final int layoutRes;
    private final int gravity;

    public RelativeGuide(int layoutRes, int gravity) {
        this.layoutRes = layoutRes;
        this.gravity = gravity;
    }

    /** Inflates the layout into the guide and places it beside the highlighted area. */
    public View addTo(FrameLayout guideLayout, RectF highlight) {
        View view = LayoutInflater.from(guideLayout.getContext()).inflate(layoutRes, guideLayout, false);
        // AT_MOST keeps the tip no larger than the overlay. Measuring first is needed because LEFT
        // and TOP subtract the measured size.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(guideLayout.getWidth(), View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(guideLayout.getHeight(), View.MeasureSpec.AT_MOST);
        view.measure(widthSpec, heightSpec);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gravity.START and END are different constants from LEFT and RIGHT, so they fall through
        // to the default and place the tip below.
        switch (gravity) {
            case Gravity.LEFT:
                // A highlight at left 100 with a 240-wide tip gives -140, which is clamped to 0,
                // so the tip overlaps the highlight instead of leaving the screen.
                params.leftMargin = (int) Math.max(0, highlight.left - view.getMeasuredWidth());
                params.topMargin = (int) highlight.top;
                break;
            case Gravity.TOP:
                params.leftMargin = (int) highlight.left;
                params.topMargin = (int) Math.max(0, highlight.top - view.getMeasuredHeight());
                break;
            case Gravity.RIGHT:
                // RIGHT and BOTTOM have no clamp, so a highlight near the far edge can push the
                // tip past it.
                params.leftMargin = (int) highlight.right;
                params.topMargin = (int) highlight.top;
                break;
            default:
                params.leftMargin = (int) highlight.left;
                params.topMargin = (int) highlight.bottom;
                break;
        }
        guideLayout.addView(view, params);
        return view;
    }
}
