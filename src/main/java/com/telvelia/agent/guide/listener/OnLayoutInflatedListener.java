package com.telvelia.agent.guide.listener;

import android.view.View;

import com.telvelia.agent.guide.core.Controller;

public interface OnLayoutInflatedListener {
    /**
     * 布局填充完成回调
     *
     * @param view       当前填充的布局
     * @param controller 控制器
     */
    void onLayoutInflated(View view, Controller controller);
}
