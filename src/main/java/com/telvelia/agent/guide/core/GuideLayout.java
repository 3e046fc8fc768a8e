/*
 * A full-screen overlay that dims the screen except for the current page's highlights, places each
 * highlight's tip layout beside it, and turns taps into page advances through Controller. setPage
 * starts the outgoing page's exit animation, then lays out tips once the overlay has a width,
 * since highlight rectangles are measured relative to it. Drawing and hit-testing recompute every
 * highlight rectangle from its view's current window position on each call.
 */
package com.telvelia.agent.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.telvelia.agent.guide.model.GuidePage;
import com.telvelia.agent.guide.model.HighLight;
import com.telvelia.agent.guide.model.HighlightOptions;

/** 引导层视图：压暗屏幕，留出每个高亮区域，并在旁边放说明布局 */
@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {
    /**
     * The top byte, 0xB3 = 179 of 255, makes the dim black at about 70% opacity.
     */
    private static final int DIM_COLOR = 0xB3000000;
    private final Controller controller;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GuidePage page;

    GuideLayout(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        // FrameLayout skips onDraw by default; without this line the dim and holes would never be
        // drawn.
        setWillNotDraw(false);
        // Makes the overlay take the touches, so views underneath do not receive them.
        setClickable(true);
        dimPaint.setColor(DIM_COLOR);
    }

    void setPage(GuidePage newPage) {
        // The exit animation is read from the outgoing page before it is replaced. The first page
        // has no predecessor, so it gets none.
        Animation exit = page == null ? null : page.getExitAnimation();
        page = newPage;
        if (exit != null) startAnimation(exit);
        // 高亮区域的坐标要在布局完成后计算
        if (getWidth() > 0) showPage();
        else post(this::showPage);
    }

    private void showPage() {
        // Clears the tips of the previous page before the new ones are added.
        removeAllViews();
        for (HighLight highLight : page.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            // Only highlights that have a RelativeGuide get a tip; the others are only cut out of
            // the dim.
            if (options != null && options.relativeGuide != null) {
                View tip = options.relativeGuide.addTo(this, highLight.getRectF(this));
                // Called once for each inflated tip, with the controller so the tip can advance or
                // close the guide.
                if (page.getOnLayoutInflatedListener() != null) {
                    page.getOnLayoutInflatedListener().onLayoutInflated(tip, controller);
                }
            }
        }
        if (page.getEnterAnimation() != null) startAnimation(page.getEnterAnimation());
        // Forces a redraw so the holes move to the new page's highlights.
        invalidate();
    }

    /** The dim is one path with a hole for each highlight (even-odd fill), so nothing needs clearing. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Path dim = new Path();
        dim.setFillType(Path.FillType.EVEN_ODD);
        dim.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (page != null) {
            for (HighLight highLight : page.getHighLights()) {
                RectF rect = highLight.getRectF(this);
                switch (highLight.getShape()) {
                    case CIRCLE:
                        // The circle is centred on the view with radius half its larger side. A
                        // 200 by 80 view gets radius 100, so the hole reaches past its short
                        // sides.
                        dim.addCircle(rect.centerX(), rect.centerY(), highLight.getRadius(), Path.Direction.CW);
                        break;
                    case OVAL:
                        dim.addOval(rect, Path.Direction.CW);
                        break;
                    case ROUND_RECTANGLE:
                        dim.addRoundRect(rect, highLight.getRound(), highLight.getRound(), Path.Direction.CW);
                        break;
                    default:
                        dim.addRect(rect, Path.Direction.CW);
                        break;
                }
            }
        }
        // The dim is drawn before the draw callbacks run, so anything those callbacks paint
        // appears above it.
        canvas.drawPath(dim, dimPaint);
        if (page == null) return;
        for (HighLight highLight : page.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, highLight.getRectF(this));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the finger lift advances a page, so one tap moves forward once rather than at both
        // down and up.
        if (event.getAction() == MotionEvent.ACTION_UP && page != null
                && (page.isEverywhereCancelable() || inHighlight(event.getX(), event.getY()))) {
            controller.showNextPage();
        }
        // Every touch is consumed, including taps inside a highlight hole, so the highlighted view
        // itself never receives them.
        return true;
    }

    /**
     * Tests the bounding rectangle whatever the shape, so a tap in the corner of a circle or oval
     * hole still counts.
     */
    private boolean inHighlight(float x, float y) {
        for (HighLight highLight : page.getHighLights()) {
            if (highLight.getRectF(this).contains(x, y)) return true;
        }
        return false;
    }
}
