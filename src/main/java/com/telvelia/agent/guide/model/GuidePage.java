/*
 * Describes one guide page: an ordered list of highlights, whether a tap anywhere advances,
 * optional enter and exit animations, and a callback for inflated tip layouts. Setters return this
 * for chaining. GuideLayout reads the getters while it shows, draws and hit-tests the page.
 */
package com.telvelia.agent.guide.model;

import android.view.View;
import android.view.animation.Animation;

import com.telvelia.agent.guide.listener.OnLayoutInflatedListener;

import java.util.ArrayList;
import java.util.List;

/** 引导层的一页：若干高亮区域和它们的说明 */
public class GuidePage {
    private final List<HighLight> highLights = new ArrayList<>();
    /**
     * Starts true, so by default any tap on the overlay moves on.
     */
    private boolean everywhereCancelable = true;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private OnLayoutInflatedListener onLayoutInflatedListener;

    public static GuidePage newInstance() {
        return new GuidePage();
    }

    /**
     * Each call adds a HighlightView with fresh options. Only the tip is set here, so the draw
     * callback stays null; a null relativeGuide gives a hole with no tip.
     */
    public GuidePage addHighLight(View view, HighLight.Shape shape, RelativeGuide relativeGuide) {
        HighlightOptions options = new HighlightOptions();
        options.relativeGuide = relativeGuide;
        highLights.add(new HighlightView(view, shape, options));
        return this;
    }

    /** 点击任意位置进入下一页；否则只有点击高亮区域才进入下一页 */
    public GuidePage setEverywhereCancelable(boolean everywhereCancelable) {
        this.everywhereCancelable = everywhereCancelable;
        return this;
    }

    public GuidePage setEnterAnimation(Animation enterAnimation) {
        this.enterAnimation = enterAnimation;
        return this;
    }

    /**
     * Plays when the next page replaces this one. When the last page ends, the overlay is removed
     * without it.
     */
    public GuidePage setExitAnimation(Animation exitAnimation) {
        this.exitAnimation = exitAnimation;
        return this;
    }

    public GuidePage setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.onLayoutInflatedListener = listener;
        return this;
    }

    /**
     * Returns the live list, so changes made through it alter the page itself.
     */
    public List<HighLight> getHighLights() {
        return highLights;
    }

    public boolean isEverywhereCancelable() {
        return everywhereCancelable;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }

    public OnLayoutInflatedListener getOnLayoutInflatedListener() {
        return onLayoutInflatedListener;
    }
}
