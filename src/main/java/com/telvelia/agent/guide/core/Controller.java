/*
 * Shows a configured guide over the activity's content view at most once per label. It checks the
 * label in a private preferences file and records it, then adds a full-screen GuideLayout. It then
 * steps through the pages as the layout reports taps, and removes the overlay after the last page.
 * The listeners hear when the guide is shown, every page change and the removal.
 */
package com.telvelia.agent.guide.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.telvelia.agent.guide.model.GuidePage;

/** 显示引导层：逐页显示，最后一页之后移除；显示过的标签记录下来，不再显示 */
public class Controller {
    static final String PREFS = "newbie_guide";
    private final Builder builder;
    private GuideLayout guideLayout;
    /**
     * -1 until the first page is shown, so the first showNextPage after that moves to index 1.
     */
    private int current = -1;

    Controller(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        SharedPreferences prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (builder.pages.isEmpty() || prefs.getBoolean(builder.label, false)) return;
        // The label is recorded before anything is drawn, so the guide counts as shown even if the
        // user leaves partway through.
        prefs.edit().putBoolean(builder.label, true).apply();
        ViewGroup content = builder.activity.findViewById(android.R.id.content);
        guideLayout = new GuideLayout(builder.activity, this);
        content.addView(guideLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onShowed(this);
        // onShowed fires before page 0 is set, so a listener sees the overlay before any page is
        // on it.
        showPage(0);
    }

    /** 显示下一页，已是最后一页时移除引导层 */
    public void showNextPage() {
        // With three pages and current at 2, there is no next index and the overlay is removed.
        if (current + 1 < builder.pages.size()) {
            showPage(current + 1);
        } else {
            remove();
        }
    }

    private void showPage(int index) {
        current = index;
        GuidePage page = builder.pages.get(index);
        guideLayout.setPage(page);
        if (builder.onPageChangedListener != null) builder.onPageChangedListener.onPageChanged(index);
    }

    public void remove() {
        // Calling remove again, or before show, does nothing, so onRemoved fires at most once per
        // shown guide.
        if (guideLayout == null) return;
        ViewGroup parent = (ViewGroup) guideLayout.getParent();
        if (parent != null) parent.removeView(guideLayout);
        guideLayout = null;
        if (builder.onGuideChangedListener != null) builder.onGuideChangedListener.onRemoved(this);
    }
}
