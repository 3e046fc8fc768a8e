/*
 * A title-only screen that supplies the train-ticket title resource.
 */
package com.telvelia.agent.ui;

import com.telvelia.agent.R;

/** 抢火车票（权限设置完成后打开） */
public class GrabTrainTicketActivity extends TitleActivity {
    @Override
    protected int getTitleRes() {
        return R.string.title_grab_train_ticket;
    }
}
