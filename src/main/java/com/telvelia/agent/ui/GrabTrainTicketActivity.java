package com.telvelia.agent.ui;

import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.util.ToolbarUtil;

/** 抢火车票（权限设置完成后打开） */
public class GrabTrainTicketActivity extends XActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, findViewById(R.id.toolbar), findViewById(R.id.appbar),
                findViewById(R.id.statusBarView), getString(R.string.title_grab_train_ticket));
    }

    @Override
    public Object newP() {
        return null;
    }
}
