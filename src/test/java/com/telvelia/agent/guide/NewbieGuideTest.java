/*
 * Checks the first-use guide on the chat tab. Switching the ViewPager to page 1 puts a guide layer
 * on top of the activity content, and each tap on it moves to the next of three tips. After the
 * last tip the layer is removed, and it does not come back when the tab is left and entered again.
 */
package com.telvelia.agent.guide;

import static com.telvelia.agent.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.telvelia.agent.R;
import com.telvelia.agent.ui.fragment.ChatTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewbieGuideTest extends ChatTestBase {

    private ViewGroup content() {
        return main.get().findViewById(android.R.id.content);
    }

    /** The guide layer on top of the screen, or null. */
    private ViewGroup guide() {
        // The guide is the content view's last child when that child's class name ends in
        // GuideLayout; any other top child means no guide is showing.
        View top = content().getChildAt(content().getChildCount() - 1);
        return top.getClass().getName().endsWith("GuideLayout") ? (ViewGroup) top : null;
    }

    private void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // The tap is sent as raw down and up touch events at one point and time, and idleFor(50)
        // then lets the guide's reaction run.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(50);
    }

    @Test
    public void guideShowsOnceAndWalksItsThreePages() {
        launchMain();
        ViewPager pager = main.get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        idleFor(100);
        ViewGroup guide = guide();
        assertTrue(guide != null);
        String[] tips = {"点这里查看历史对话", "点这里开启新的对话", "在这里输入或说出您的指令"};
        for (String tip : tips) {
            // Each page's tip text is the guide's first child.
            assertEquals(tip, ((TextView) guide.getChildAt(0)).getText().toString());
            tap(guide);
        }
        assertEquals(null, guide());

        pager.setCurrentItem(0, false);
        idleFor(100);
        pager.setCurrentItem(1, false);
        idleFor(100);
        assertEquals(null, guide());
    }
}
