/*
 * Hosts the two-tab main screen, home and chat, in a ViewPager tied to a TabLayout, and routes
 * launch intents to the chat tab. Both the first intent and any later intent from onNewIntent go
 * through handleChatMode, which reads the chat_mode extra. A page-change listener posts a guide
 * event once the chat tab is selected and the pager is idle. Every bus event goes through post,
 * which defers it to the ViewPager's message queue.
 */
package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.ui.fragment.ChatFragment;
import com.telvelia.agent.ui.fragment.TaskFragment;
import com.telvelia.agent.widget.CustomViewPager;

/** 主页面：首页(TaskFragment)和智能体对话(ChatFragment)两个标签 */
public class NewMainActivity extends XActivity {
    /**
     * Intent extra key whose int value selects the tab action; the values are CHAT_MODE_SESSION
     * and CHAT_MODE_CHAT.
     */
    public static final String CHAT_MODE = "chat_mode";
    /**
     * String extra key read only when chat_mode equals CHAT_MODE_SESSION; its value becomes the
     * event payload.
     */
    public static final String SESSION_INFO = "session_info";
    /** 切换到对话标签并执行 session_info */
    public static final int CHAT_MODE_SESSION = 1006;
    /** 切换到对话标签 */
    public static final int CHAT_MODE_CHAT = 1005;
    /**
     * Page index of the chat tab in the adapter; index 0 is the home tab.
     */
    private static final int TAB_CHAT = 1;

    TabLayout tabLayout;
    CustomViewPager viewPager;

    public static void launch(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, NewMainActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_main;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        String[] titles = {getString(R.string.tab_home), getString(R.string.tab_chat)};
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Any position other than TAB_CHAT yields a TaskFragment, so position 0 is home.
                return position == TAB_CHAT ? new ChatFragment() : new TaskFragment();
            }

            @Override
            public int getCount() {
                // The count is tied to the titles array, so adding a tab means adding a title and
                // a getItem branch together.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Holds the last reported scroll state, so onPageSelected can tell a settled selection
            // from one still animating.
            private int scrollState = ViewPager.SCROLL_STATE_IDLE;
            private boolean guidePending;

            // 进入对话标签时显示新手引导（只显示一次）；滑动中则等停稳，高亮的按钮才在最终位置
            @Override
            public void onPageSelected(int position) {
                // For example, swiping from home to chat calls onPageSelected(1) while the state
                // is not idle, so only the flag is set; the later IDLE callback sends the event.
                // Selecting home clears the flag.
                guidePending = position == TAB_CHAT;
                if (guidePending && scrollState == ViewPager.SCROLL_STATE_IDLE) showGuide();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
                // The current-item check sends nothing unless the pager has actually come to rest
                // on the chat tab.
                if (state == ViewPager.SCROLL_STATE_IDLE && guidePending && viewPager.getCurrentItem() == TAB_CHAT) showGuide();
            }

            private void showGuide() {
                // The flag is cleared before posting, so a second IDLE callback does not send the
                // guide event again.
                guidePending = false;
                post(new BusEvent(BusTypeEnum.GUIDE_SHOW.getValue()));
            }
        });
        handleChatMode(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        handleChatMode(intent);
    }

    private void handleChatMode(Intent intent) {
        // A missing extra reads as 0, which matches neither mode, so the current tab is kept.
        int chatMode = intent.getIntExtra(CHAT_MODE, 0);
        if (chatMode == CHAT_MODE_SESSION) {
            viewPager.setCurrentItem(TAB_CHAT);
            // The tab switches at once, but the event is deferred by post. SESSION_INFO is null if
            // that extra is absent.
            post(new BusEvent(BusTypeEnum.MODE_SESSION_FROM_INDEX.getValue(), intent.getStringExtra(SESSION_INFO)));
        } else if (chatMode == CHAT_MODE_CHAT) {
            viewPager.setCurrentItem(TAB_CHAT);
        }
    }

    /** 在页面布局完成、对话界面订阅事件之后再发送 */
    private void post(BusEvent event) {
        // For example, handleChatMode runs from initData; queuing on the ViewPager delays the bus
        // post until that queued work runs, after the current setup pass.
        viewPager.post(() -> BusProvider.getBus().post(event));
    }

    @Override
    public Object newP() {
        return null;
    }
}
