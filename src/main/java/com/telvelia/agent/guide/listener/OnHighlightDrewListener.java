package com.telvelia.agent.guide.listener;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface OnHighlightDrewListener {


    /**
     * 高亮被绘制时调用
     *
     * @param canvas  当前绘制用的canvas
     * @param rectF   当前高亮区域
     */
    void onHighlightDrew(Canvas canvas, RectF rectF);
}
