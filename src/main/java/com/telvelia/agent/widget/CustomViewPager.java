/*
 * A plain ViewPager subclass with only the layout-inflation constructor, so it can be declared in
 * XML.
 */
package com.telvelia.agent.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** 主页面的分页容器 */
public class CustomViewPager extends ViewPager {
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
