/*
 * A title-only screen that supplies the subscribe-and-collect title string.
 */
package com.telvelia.agent.ui;

import com.telvelia.agent.R;

/** 订阅与收藏（权限设置完成后打开） */
public class CollectSubScribeActivity extends TitleActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_collect_subscribe;
    }
}
