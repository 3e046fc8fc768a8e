package com.telvelia.agent.ui.fragment;

import static com.telvelia.agent.AppTestSupport.click;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.telvelia.agent.AppTestSupport;
import com.telvelia.agent.R;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.standin.BackendStandIn;
import com.telvelia.agent.ui.NewMainActivity;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The main screen as the program starts it, with the backend stand-in behind it. */
public abstract class ChatTestBase {
    protected BackendStandIn backend;
    protected ActivityController<NewMainActivity> main;

    @Before
    public void startBackend() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    /** Closes the main screen, so that its chat stops listening on the app's bus before the next test. */
    @After
    public void stopBackend() {
        if (main != null && !main.get().isDestroyed()) main.pause().stop().destroy();
        backend.stop();
    }

    protected NewMainActivity launchMain() {
        main = Robolectric.buildActivity(NewMainActivity.class).setup();
        AppTestSupport.idleFor(100);
        return main.get();
    }

    protected <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the chat tab, as a tap on it does. */
    protected ChatFragment openChat() {
        ((ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        AppTestSupport.idleFor(100);
        return fragment(ChatFragment.class);
    }

    protected List<ChatMessage> rows(ChatFragment chat) {
        return new ViewModelProvider(chat).get(ChatStateViewModel.class).getMessageList();
    }

    /** Sends text from the chat input, as typing and tapping send do. */
    protected void send(ChatFragment chat, String text) {
        chat.userMessageEt.setText(text);
        click(chat.sendButton);
        AppTestSupport.idleFor(50);
    }

    /** Selects the chat model by tapping its tip (0 智能对话, 1 医疗健康, 3 法律咨询, 99 执行指令). */
    protected void selectModel(ChatFragment chat, String label) {
        RecyclerView tips = chat.recyclerViewBotTips;
        for (int i = 0; i < tips.getAdapter().getItemCount(); i++) {
            View item = tips.findViewHolderForAdapterPosition(i).itemView;
            if (label.contentEquals(((TextView) item.findViewById(R.id.tv_title)).getText())) {
                click(item);
                AppTestSupport.idleFor(50);
                return;
            }
        }
        throw new AssertionError("no tip " + label);
    }

    protected View rowView(ChatFragment chat, int position) {
        AppTestSupport.idleFor(50);
        return chat.actionRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A private field of the screen under test, as it stands. */
    protected static Object field(Object target, String name) {
        try {
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected Intent nextStarted() {
        return shadowOf(main.get()).getNextStartedActivity();
    }
}
