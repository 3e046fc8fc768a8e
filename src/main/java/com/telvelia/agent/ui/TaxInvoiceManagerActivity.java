/*
 * A title-only screen that supplies the invoice-management title resource.
 */
package com.telvelia.agent.ui;

import com.telvelia.agent.R;

/** 发票管理（权限设置完成后打开） */
public class TaxInvoiceManagerActivity extends TitleActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_tax_invoice;
    }
}
