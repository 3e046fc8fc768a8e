/*
 * A money-saving tips list page that always shows its no-data layout. initData sets up the
 * toolbar, gives the RecyclerView a vertical layout manager, disables pull-to-refresh and makes
 * noDataLayout visible. No adapter is set and nothing is loaded, so the list stays empty.
 */
package com.telvelia.agent.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.telvelia.agent.R;
import com.telvelia.agent.util.ToolbarUtil;

/** 省钱小贴士：列表为空时显示空状态（本程序没有数据来源） */
public class MoneySavingTipsMoneyActivity extends XActivity {
    Toolbar toolbar;
    AppBarLayout appbar;
    View statusBarView;
    SmartRefreshLayout saveMoneyRefreshLayout;
    RecyclerView saveMoneyRecyclerView;
    LinearLayout noDataLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_money_saving_tips;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, toolbar, appbar, statusBarView, getString(R.string.title_money_saving_tips));
        saveMoneyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With refresh disabled, pulling the list triggers nothing, so the empty state stays as
        // shown.
        saveMoneyRefreshLayout.setEnableRefresh(false);
        noDataLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public Object newP() {
        return null;
    }
}
