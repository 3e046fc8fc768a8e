/*
 * Shows the guide video page with a back control. initData only wires the guidVideoBack view to
 * finish the activity. There is no presenter, and launch accepts any Context.
 */
package com.telvelia.agent.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;

/** 新手指引视频（视频素材缺失，播放区域为占位图） */
public class GuidVideoActivity extends XActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, GuidVideoActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_guid_video;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        findViewById(R.id.guidVideoBack).setOnClickListener(v -> finish());
    }

    @Override
    public Object newP() {
        return null;
    }
}
