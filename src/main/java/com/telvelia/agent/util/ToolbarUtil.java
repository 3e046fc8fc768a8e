/*
 * Sets up a page's top bar in one call: an immersive status bar colored to match, an AppBar
 * without elevation animation, the title, and a back arrow that finishes the activity.
 */
package com.telvelia.agent.util;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.telvelia.agent.R;

/** 页面标题栏：状态栏占位、无阴影的 AppBar、标题和返回 */
public class ToolbarUtil {
    public static void init(Activity activity, Toolbar toolbar, AppBarLayout appbar, View statusBarView, String title) {
        boolean isDarkTheme = ThemeManager.getInstance().isDarkTheme(activity);
        // A null state-list animator removes the elevation changes that draw the AppBar shadow.
        appbar.setStateListAnimator(null);
        ImmersionBar.with(activity)
                .statusBarView(statusBarView)
                .statusBarDarkFont(!isDarkTheme)
                .statusBarColor(R.color.white_fa)
                .init();
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
    }
}
