/*
 * Builds conversations through the chat tab and then works the history screen against them:
 * listing, reopening, deleting and starting a new chat. Every test runs as kim with a quota of 10,
 * set up before it. chatIn leaves a main screen with one finished and stored exchange. openHistory
 * starts ChatHistoryActivity from the intent the chat's history button started and waits until its
 * list has rows, and text reads one cell by adapter position.
 */
package com.telvelia.agent.ui.fragment;

import static com.telvelia.agent.AppTestSupport.click;
import static com.telvelia.agent.AppTestSupport.idleFor;
import static com.telvelia.agent.AppTestSupport.signIn;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvelia.agent.App;
import com.telvelia.agent.AppTestSupport;
import com.telvelia.agent.R;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.service.TaskAccessibilityService;
import com.telvelia.agent.ui.ChatHistoryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest extends ChatTestBase {

    @Before
    public void signInWithQuota() {
        signIn(backend, "kim");
        backend.grantQuota("kim", 10);
    }

    /** One chat with one question in the given model, in a main screen of its own. */
    private ChatFragment chatIn(String model, String question) {
        launchMain();
        ChatFragment chat = openChat();
        selectModel(chat, model);
        send(chat, question);
        List<ChatMessage> rows = rows(chat);
        // Both the end of the stream and the stored id are awaited, so the box exists in the
        // backend before the history screen asks for it.
        waitFor(() -> rows.size() == 2 && rows.get(1).getEventType() == BusTypeEnum.CHAT_STREAM_FINISH.getValue()
                && rows.get(1).getId() != null);
        return chat;
    }

    private ActivityController<ChatHistoryActivity> openHistory(ChatFragment chat) {
        click(chat.getView().findViewById(R.id.historyButton));
        Intent intent = nextStarted();
        ActivityController<ChatHistoryActivity> history = Robolectric.buildActivity(ChatHistoryActivity.class, intent).setup();
        RecyclerView list = history.get().findViewById(R.id.historyRecyclerView);
        // The list fills after setup, and the extra idle lets its holders be bound; text and the
        // row clicks depend on that, since findViewHolderForAdapterPosition returns null for a row
        // that is not laid out.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        idleFor(50);
        return history;
    }

    /**
     * Works only for a position whose holder is bound, and casts the view with the given id to
     * TextView.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsBothChatsAndChoosingOneBringsItBack() {
        ChatFragment first = chatIn("智能对话", "第一个问题");
        String firstBox = rows(first).get(0).getBoxId();
        // The first screen is destroyed before the second chat starts, and the 10 ms pause gives
        // the two boxes different times.
        main.pause().stop().destroy();
        AppTestSupport.sleep(10);
        ChatFragment chat = chatIn("法律咨询", "第二个问题");

        ActivityController<ChatHistoryActivity> history = openHistory(chat);
        RecyclerView list = history.get().findViewById(R.id.historyRecyclerView);
        // The newer chat, in 法律咨询, comes first, at position 0.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("法律咨询", text(list, 0, R.id.historyTypeTitleTextView));
        assertEquals("第二个问题", text(list, 0, R.id.historyTitleTextView));
        assertEquals("智能对话", text(list, 1, R.id.historyTypeTitleTextView));
        assertEquals("刚刚", text(list, 1, R.id.historyTimeTextView));

        // Choosing a row finishes the history screen; the chat in the second main screen reloads
        // the first box with its question first, two rows and model type 0.
        click(list.findViewHolderForAdapterPosition(1).itemView);
        assertTrue(history.get().isFinishing());
        List<ChatMessage> rows = rows(chat);
        waitFor(() -> firstBox.equals(rows.get(0).getBoxId()));
        assertEquals("第一个问题", rows.get(0).getContent());
        assertEquals(2, rows.size());
        assertEquals(0, field(chat, "currentModelType"));
    }

    @Test
    public void deletedChatIsGoneForGood() {
        ChatFragment chat = chatIn("智能对话", "要删除的对话");
        ActivityController<ChatHistoryActivity> history = openHistory(chat);
        RecyclerView list = history.get().findViewById(R.id.historyRecyclerView);
        // Deleting removes the box from the backend as well as from the list, and the empty view
        // takes the list's place.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteHistory));
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertTrue(history.get().findViewById(R.id.historyEmptyView).isShown());
        assertTrue(backend.boxesOf("kim").isEmpty());
    }

    @Test
    public void newChatEmptiesTheChatButNotWhileATaskRuns() {
        ChatFragment chat = chatIn("智能对话", "旧的对话");
        String oldBox = (String) field(chat, "currentBoxId");
        // Waits 1.1 s of real time before tapping new chat.
        AppTestSupport.sleep(1100);
        click(chat.getView().findViewById(R.id.newButton));
        idleFor(50);
        // A new chat clears the rows, takes a new box id and confirms with a toast.
        assertTrue(rows(chat).isEmpty());
        assertNotEquals(oldBox, field(chat, "currentBoxId"));
        assertEquals("已开启新会话", ShadowToast.getTextOfLatestToast());

        // An agent task runs until the task service answers (here: none, so for the 3 s it waits).
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(App.getContext(), TaskAccessibilityService.class).flattenToString());
        // With the accessibility service listed as enabled and overlays allowed, the 执行指令 model
        // can start an agent task.
        ShadowSettings.setCanDrawOverlays(true);
        selectModel(chat, "执行指令");
        // Five seconds pass before the send, the same pause the voice tests allow between sends.
        AppTestSupport.sleep(5000);
        send(chat, "新的问题");
        waitFor(() -> (boolean) field(chat, "isRunningTask"));
        AppTestSupport.sleep(1100);
        // While isRunningTask is set, new chat is refused with a toast and the rows stay.
        click(chat.getView().findViewById(R.id.newButton));
        idleFor(20);
        assertEquals("正在执行，请稍等...", ShadowToast.getTextOfLatestToast());
        assertTrue(!rows(chat).isEmpty());
    }
}
