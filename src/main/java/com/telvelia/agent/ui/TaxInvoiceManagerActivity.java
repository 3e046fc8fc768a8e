package com.telvelia.agent.ui;

import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.util.ToolbarUtil;

/** 发票管理（权限设置完成后打开） */
public class TaxInvoiceManagerActivity extends XActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_title_only;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, findViewById(R.id.toolbar), findViewById(R.id.appbar),
                findViewById(R.id.statusBarView), getString(R.string.title_tax_invoice));
    }

    @Override
    public Object newP() {
        return null;
    }
}
