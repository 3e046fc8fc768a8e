package com.telvelia.agent.guide.model;

import android.graphics.RectF;
import android.view.View;

public interface HighLight {

    /**
     * 获取相对于根布局的 View的坐标
     *
     * @param container 引导层的容器
     * @return RectF
     */
    RectF getRectF(View container);

    /**
     * @return 高亮区域的半径
     */
    float getRadius();

    /**
     * 高亮区域圆角半径
     *
     * @return int
     */
    int getRound();

    /**
     * @return 高亮配置项
     */
    HighlightOptions getOptions();

    /**
     * 高亮形状枚举类型
     */
    enum Shape{
       CIRCLE,
       RECTANGLE,
       OVAL,
       ROUND_RECTANGLE;
    }

    Shape getShape();
}
