/*
 * Settings GuideLayout reads for one highlight: an optional tip layout and an after-draw callback.
 */
package com.telvelia.agent.guide.model;

import com.telvelia.agent.guide.listener.OnHighlightDrewListener;

/** 高亮配置项：高亮旁的说明布局，以及高亮绘制后的回调 */
public class HighlightOptions {
    public RelativeGuide relativeGuide;
    public OnHighlightDrewListener onHighlightDrewListener;
}
