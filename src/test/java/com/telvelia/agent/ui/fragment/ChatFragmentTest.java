/*
 * Drives the home and chat tabs of the main screen through Robolectric against a backend started
 * for each test by ChatTestBase. Each test checks what a user action leaves behind: started
 * intents, dialogs, toasts, the chat's message rows and the conversation boxes the backend holds.
 * A test signs a user in, or not, and grants message quota where a reply is needed; without quota
 * a send ends at the beta dialog. Rows are read from the chat fragment's view model, so waits poll
 * that list until streaming finishes and the stored message gets its id.
 */
package com.telvelia.agent.ui.fragment;

import static com.telvelia.agent.AppTestSupport.click;
import static com.telvelia.agent.AppTestSupport.signIn;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvelia.agent.App;
import com.telvelia.agent.AppTestSupport;
import com.telvelia.agent.R;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.standin.BackendStandIn;
import com.telvelia.agent.ui.LoginActivity;
import com.telvelia.agent.ui.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest extends ChatTestBase {

    @Test
    public void homeTabGreetsByHourAndSendsItsTextToTheChatTab() {
        signIn(backend, "amy");
        launchMain();
        TaskFragment home = fragment(TaskFragment.class);
        String[] greetings = {"Hi，还没休息呀~", "Hi，早上好呀~", "Hi，上午好呀~", "Hi，中午好呀~", "Hi，下午好呀~", "Hi，晚上好呀~", "Hi，早点休息哦~"};
        int[] bounds = {6, 9, 11, 14, 18, 22, 24};
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Each bound is the exclusive upper hour of the greeting at the same index, and the loop
        // stops at the first bound above the current hour. Hour 13 passes 6, 9 and 11 and stops at
        // 14, giving index 3; hour 23 passes 22 and stops at 24, giving index 6; hour 0 stays at
        // index 0. Since 24 is above every hour, the loop cannot run past the array.
        int slot = 0;
        while (hour >= bounds[slot]) slot++;
        assertEquals(greetings[slot], home.textViewHello.getText().toString());

        // Bot route (the default): the main screen is started again with chat_mode 1006.
        home.userMessageEt.setText("打开设置");
        click(home.sendButton);
        // On the default route a send starts NewMainActivity again rather than switching tabs, and
        // the home input is cleared right away.
        Intent bot = nextStarted();
        assertEquals(NewMainActivity.class.getName(), bot.getComponent().getClassName());
        assertEquals(1006, bot.getIntExtra("chat_mode", 0));
        assertEquals("", home.userMessageEt.getText().toString());
        // The started intent is handed back to the live screen with newIntent, which moves the
        // pager to the chat tab at index 1.
        main.newIntent(bot);
        AppTestSupport.idleFor(100);
        ChatFragment chat = fragment(ChatFragment.class);
        assertEquals(1, ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.viewPager)).getCurrentItem());
        // amy has no quota, so the chat's own send ends at the beta dialog; once it shows, the
        // text has been taken over into the chat input.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("打开设置", chat.userMessageEt.getText().toString());

        // Text route: the same screen through NewMainActivity.launch with a bundle.
        AppTestSupport.sleep(1100);
        // The chat radio button switches the home tab to the text route, whose intent carries the
        // typed text as session_info together with an assistant name.
        click(home.chatRb);
        home.userMessageEt.setText("讲个笑话");
        click(home.sendButton);
        Intent text = nextStarted();
        assertEquals("讲个笑话", text.getStringExtra("session_info"));
        assertEquals(1006, text.getIntExtra("chat_mode", 0));
        assertTrue(text.hasExtra("assistant_name"));
    }

    @Test
    public void sendWithoutQuotaShowsTheBetaDialogAndSendsNothing() {
        signIn(backend, "bob");
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "帮我订机票");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("产品公测阶段"));
        // When the quota check refuses, no row is added and the backend stores no box.
        assertTrue(rows(chat).isEmpty());
        assertTrue(backend.boxesOf("bob").isEmpty());
    }

    @Test
    public void textModelsStreamTheirReplyAndStoreHistory() {
        signIn(backend, "cat");
        backend.grantQuota("cat", 10);
        // Each pair is a tip label and the model id the reply must carry; the id is also appended
        // to the question, so each pass gets a box with its own title.
        String[][] models = {{"智能对话", "0"}, {"医疗健康", "1"}, {"法律咨询", "3"}};
        for (String[] model : models) {
            launchMain();
            ChatFragment chat = openChat();
            selectModel(chat, model[0]);
            send(chat, "头疼怎么办" + model[1]);
            List<ChatMessage> rows = rows(chat);
            // The reply row fills in place while streaming, so the wait is on its event type
            // reaching CHAT_STREAM_FINISH, not on the row count alone.
            waitFor(() -> rows.size() == 2 && rows.get(1).getEventType() == BusTypeEnum.CHAT_STREAM_FINISH.getValue());
            ChatMessage reply = rows.get(1);
            assertEquals("【" + model[0] + "】关于「头疼怎么办" + model[1] + "」，这是我的回答：头疼怎么办" + model[1] + "。", reply.getContent());
            assertEquals(Integer.parseInt(model[1]), reply.getModelId());
            // The id is set once the exchange is stored, so the backend box is read only after it:
            // its title is the question and it holds both messages.
            waitFor(() -> reply.getId() != null);
            BackendStandIn.Box box = backend.boxesOf("cat").get(rows.get(0).getBoxId());
            assertEquals("头疼怎么办" + model[1], box.title);
            assertEquals(2, box.messages.size());
            // Each model gets a fresh main screen, and the old one is destroyed first; the base
            // class's teardown skips a screen that is already destroyed.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void missingLoginOpensLoginAndSigningInReturns() {
        // No signIn here, so the send opens LoginActivity and finishes the main screen.
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "你好");
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(main.get().isFinishing());

        // The login screen is built from the same intent the main screen started.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class, login).setup();
        click(screen.get().findViewById(R.id.loginButton));
        AppTestSupport.idleFor(50);
        // An empty account is refused with a toast.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((TextView) screen.get().findViewById(R.id.loginAccountEt)).setText("dan");
        click(screen.get().findViewById(R.id.loginButton));
        waitFor(() -> screen.get().isFinishing());
        assertEquals(NewMainActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores a token and a LoginInfoModel under the id u-dan with the
        // account as typed.
        assertNotNull(NesunSpManager.getToken(App.getContext()));
        assertEquals("dan", NesunDbManager.getInstance().getById(LoginInfoModel.class, "u-dan").getAccount());
    }

    @Test
    public void replyCanBeLikedDislikedCopiedAndShared() throws Exception {
        signIn(backend, "eve");
        backend.grantQuota("eve", 5);
        launchMain();
        ChatFragment chat = openChat();
        selectModel(chat, "智能对话");
        send(chat, "早上好");
        List<ChatMessage> rows = rows(chat);
        waitFor(() -> rows.size() == 2 && rows.get(1).getId() != null);
        ChatMessage reply = rows.get(1);
        // stored is the backend's copy of the reply, the second message of its box, so the flag
        // checks read what the server kept as well as the row.
        JsonObject stored = backend.boxesOf("eve").get(reply.getBoxId()).messages.get(1);

        // rowView idles and looks the holder up again, so each check after a tap reads the row as
        // it is bound after the change.
        click(rowView(chat, 1).findViewById(R.id.likeButton));
        waitFor(reply::isLike);
        assertTrue(stored.get("isLike").getAsBoolean());
        assertTrue(rowView(chat, 1).findViewById(R.id.likeButton).isSelected());
        click(rowView(chat, 1).findViewById(R.id.dislikeButton));
        waitFor(reply::isDislike);
        // Disliking also clears the like on the row.
        assertTrue(stored.get("isDislike").getAsBoolean() && !reply.isLike());

        click(rowView(chat, 1).findViewById(R.id.copyButton));
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(reply.getContent(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(rowView(chat, 1).findViewById(R.id.shareButton));
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Intent chooser = nextStarted();
        // The share goes out through a chooser, so the text sits in the wrapped EXTRA_INTENT;
        // everything from the first http on is fetched as the link, and the page must show both
        // question and reply.
        String shareText = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        String url = shareText.substring(shareText.indexOf("http"));
        String page = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        assertTrue(page.contains("早上好") && page.contains(reply.getContent()));
    }

    @Test
    public void emptyInputShakesAndSendsNothing() {
        signIn(backend, "fay");
        launchMain();
        ChatFragment chat = openChat();
        // Whitespace alone counts as empty: the input shakes with a TranslateAnimation, no quota
        // dialog appears and the action list stays hidden.
        chat.userMessageEt.setText("   ");
        click(chat.sendButton);
        assertTrue(chat.userMessageEt.getAnimation() instanceof TranslateAnimation);
        AppTestSupport.idleFor(200);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(rows(chat).isEmpty());
        assertEquals(View.GONE, chat.actionRecyclerView.getVisibility());
    }
}
