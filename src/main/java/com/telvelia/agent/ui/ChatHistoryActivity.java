package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;

/** 对话历史 */
public class ChatHistoryActivity extends XActivity {
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ChatHistoryActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_history;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public Object newP() {
        return null;
    }
}
