/*
 * Collects one guide's settings (activity, label, pages in order and two listeners) in
 * package-visible fields. Controller reads these fields directly through its builder reference
 * when it shows a guide and changes pages, rather than copying them. show() creates the Controller
 * and displays the guide straight away.
 */
package com.telvelia.agent.guide.core;

import android.app.Activity;

import com.telvelia.agent.guide.listener.OnGuideChangedListener;
import com.telvelia.agent.guide.listener.OnPageChangedListener;
import com.telvelia.agent.guide.model.GuidePage;

import java.util.ArrayList;
import java.util.List;

/** 引导层的配置 */
public class Builder {
    final Activity activity;
    String label;
    final List<GuidePage> pages = new ArrayList<>();
    OnPageChangedListener onPageChangedListener;
    OnGuideChangedListener onGuideChangedListener;

    public Builder(Activity activity) {
        this.activity = activity;
    }

    /** 标签：同一标签的引导只显示一次 */
    public Builder setLabel(String label) {
        this.label = label;
        return this;
    }

    public Builder addGuidePage(GuidePage page) {
        pages.add(page);
        return this;
    }

    public Builder setOnPageChangedListener(OnPageChangedListener listener) {
        this.onPageChangedListener = listener;
        return this;
    }

    public Builder setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.onGuideChangedListener = listener;
        return this;
    }

    /**
     * Returns the controller even when nothing was displayed because there were no pages or the
     * label had already been shown.
     */
    public Controller show() {
        Controller controller = new Controller(this);
        controller.show();
        return controller;
    }
}
