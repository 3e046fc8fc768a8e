package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;

/** 申请成为产品体验官（内测） */
public class InternalBetaApplyActivity extends XActivity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, InternalBetaApplyActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_internal_beta_apply;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public Object newP() {
        return null;
    }
}
