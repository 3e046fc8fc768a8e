package com.telvelia.agent.guide.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.telvelia.agent.guide.model.GuidePage;
import com.telvelia.agent.guide.model.HighLight;
import com.telvelia.agent.guide.model.HighlightOptions;

/** 引导层视图：压暗屏幕，挖出每个高亮区域，并在旁边放说明布局 */
@SuppressLint("ViewConstructor")
class GuideLayout extends FrameLayout {
    private static final int DIM_COLOR = 0xB3000000;
    private final Controller controller;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private GuidePage page;

    GuideLayout(Context context, Controller controller) {
        super(context);
        this.controller = controller;
        setWillNotDraw(false);
        setClickable(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    void setPage(GuidePage newPage) {
        Animation exit = page == null ? null : page.getExitAnimation();
        page = newPage;
        if (exit != null) startAnimation(exit);
        // 高亮区域的坐标要在布局完成后计算
        if (getWidth() > 0) showPage();
        else post(this::showPage);
    }

    private void showPage() {
        removeAllViews();
        for (HighLight highLight : page.getHighLights()) {
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.relativeGuide != null) {
                View tip = options.relativeGuide.addTo(this, highLight.getRectF(this));
                if (page.getOnLayoutInflatedListener() != null) {
                    page.getOnLayoutInflatedListener().onLayoutInflated(tip, controller);
                }
            }
        }
        if (page.getEnterAnimation() != null) startAnimation(page.getEnterAnimation());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(DIM_COLOR);
        if (page == null) return;
        for (HighLight highLight : page.getHighLights()) {
            RectF rect = highLight.getRectF(this);
            switch (highLight.getShape()) {
                case CIRCLE:
                    canvas.drawCircle(rect.centerX(), rect.centerY(), highLight.getRadius(), clearPaint);
                    break;
                case OVAL:
                    canvas.drawOval(rect, clearPaint);
                    break;
                case ROUND_RECTANGLE:
                    canvas.drawRoundRect(rect, highLight.getRound(), highLight.getRound(), clearPaint);
                    break;
                default:
                    canvas.drawRect(rect, clearPaint);
                    break;
            }
            HighlightOptions options = highLight.getOptions();
            if (options != null && options.onHighlightDrewListener != null) {
                options.onHighlightDrewListener.onHighlightDrew(canvas, rect);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && page != null
                && (page.isEverywhereCancelable() || inHighlight(event.getX(), event.getY()))) {
            controller.showNextPage();
        }
        return true;
    }

    private boolean inHighlight(float x, float y) {
        for (HighLight highLight : page.getHighLights()) {
            if (highLight.getRectF(this).contains(x, y)) return true;
        }
        return false;
    }
}
