package com.telvelia.agent.ui;

import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.util.ToolbarUtil;

/** A screen that shows only its title bar: the follow-up screens that the permission screen opens. */
public abstract class TitleActivity extends XActivity {
    protected abstract int getTitleRes();

    @Override
    public int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, findViewById(R.id.toolbar), findViewById(R.id.appbar), findViewById(R.id.statusBarView),
                getString(getTitleRes()));
    }

    @Override
    public Object newP() {
        return null;
    }
}
