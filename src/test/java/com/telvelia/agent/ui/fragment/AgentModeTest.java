/*
 * Drives the chat screen's agent mode end to end. A signed-in user with quota sends instructions,
 * the test backend answers, and a Robolectric-built accessibility service carries out the tasks,
 * whose results appear as chat rows. Before each test the service is listed as enabled and drawing
 * over other apps is allowed. Tests that run tasks call startService before launching the main
 * activity, while the restart-dialog test does not. Progress is observed through the fragment's
 * row list, its private fields read by name, and sessions stored in the database. Several tests
 * sleep 5 s of real time before a second send or tap in the same chat.
 */
package com.telvelia.agent.ui.fragment;

import static com.telvelia.agent.AppTestSupport.click;
import static com.telvelia.agent.AppTestSupport.idleFor;
import static com.telvelia.agent.AppTestSupport.signIn;
import static com.telvelia.agent.AppTestSupport.sleep;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.content.ComponentName;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nesun.xdroidmvp.event.BusProvider;
import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.model.Assistant;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.service.TaskAccessibilityService;
import com.telvelia.agent.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AgentModeTest extends ChatTestBase {
    /**
     * Created only by tests that call startService and destroyed after each test; the
     * restart-dialog test relies on it never being created.
     */
    private ServiceController<TaskAccessibilityService> service;

    /** The user has enabled the task service and allowed drawing over other apps; quota is granted. */
    @Before
    public void allowTasks() {
        signIn(backend, "ivy");
        backend.grantQuota("ivy", 20);
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(App.getContext(), TaskAccessibilityService.class).flattenToString());
        ShadowSettings.setCanDrawOverlays(true);
    }

    private void startService() {
        service = Robolectric.buildService(TaskAccessibilityService.class).create();
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /**
     * Returns an empty message when there are no rows, so wait predicates can call getContent
     * without an index check.
     */
    private static ChatMessage last(List<ChatMessage> rows) {
        return rows.isEmpty() ? new ChatMessage() : rows.get(rows.size() - 1);
    }

    /**
     * Waits until the last row's content equals content exactly. On timeout it prints every row
     * and the latest toast before rethrowing, to show where the conversation stopped.
     */
    private void waitForLast(List<ChatMessage> rows, String content) {
        try {
            waitFor(() -> !rows.isEmpty() && content.equals(last(rows).getContent()));
        } catch (AssertionError e) {
            for (ChatMessage r : rows) System.out.println("ROW " + r.isUser() + " t=" + r.getOptionsType() + " [" + r.getContent() + "] " + r.getOptions());
            System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());
            throw e;
        }
    }

    /** Taps the option or task button with this text in the row. */
    private void tapInRow(ChatFragment chat, int position, String text) {
        // Option and task buttons are the TextView children of the row's optionsLayout. The first
        // whose text equals text is tapped, and no match fails the test.
        ViewGroup options = rowView(chat, position).findViewById(R.id.optionsLayout);
        for (int i = 0; i < options.getChildCount(); i++) {
            View child = options.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                click(child);
                idleFor(50);
                return;
            }
        }
        throw new AssertionError("no " + text + " in row " + position);
    }

    private static int sessionStatus(String sessionId) {
        // Reads the stored session's sessionStatus field by name, for comparison with
        // SessionStatusEnum values.
        return (int) field(NesunDbManager.getInstance().getById(Session.class, sessionId), "sessionStatus");
    }

    @Test
    public void instructionRunsAsATaskAndEndsInASuccessRow() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "打开设置");
        List<ChatMessage> rows = rows(chat);
        // The instruction is the first row and the last is a success row. Afterwards the session
        // is stored as SESSION_SUCCESS, no session is pending, and no alert dialog was shown.
        waitForLast(rows, "已完成：打开设置 😊");
        assertTrue(rows.get(0).isUser());
        assertTrue(last(rows).isSuccessAction());
        String sessionId = (String) field(chat, "currentSessionId");
        assertEquals(SessionStatusEnum.SESSION_SUCCESS.getValue(), sessionStatus(sessionId));
        assertNull(field(chat, "pendingSessionId"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutTheServiceTheRestartDialogPutsTheTextBack() {
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "打开相册");
        // Without the service, sending still clears the input before the restart dialog appears.
        // Its positive button puts the text back into the input, opens accessibility settings and
        // adds a row asking for a restart.
        waitFor(() -> chat.userMessageEt.getText().length() == 0);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("无障碍服务未正常运行"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertEquals("打开相册", chat.userMessageEt.getText().toString());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStarted().getAction());
        assertTrue(last(rows(chat)).getContent().contains("请重启无障碍服务后重试"));
    }

    @Test
    public void stopButtonCancelsTheRunningTask() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "打开微信");
        long sentAt = System.currentTimeMillis(); // the send button's tap was accepted before this
        // Waits until a task is running and no session is pending any more, so the stop acts on a
        // started task.
        waitFor(() -> (boolean) field(chat, "isActioning") && field(chat, "pendingSessionId") == null);
        String sessionId = (String) field(chat, "currentSessionId");
        sleep(Math.max(0, sentAt + 1050 - System.currentTimeMillis())); // the send button's 1 s tap guard
        // While a task runs, the send button acts as the stop button.
        click(chat.sendButton);
        waitForLast(rows(chat), "任务已取消 😣");
        // Cancelling stores the session as SESSION_CANCEL and enables the input again.
        waitFor(() -> sessionStatus(sessionId) == SessionStatusEnum.SESSION_CANCEL.getValue());
        assertTrue(chat.userMessageEt.isEnabled());
    }

    @Test
    public void choosingAnOptionContinuesTheSession() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "帮我选咖啡还是奶茶");
        List<ChatMessage> rows = rows(chat);
        // The reply offers two options. Tapping one continues the session, and the final row names
        // the choice.
        waitFor(() -> last(rows).isShowOptions());
        assertEquals(List.of("咖啡", "奶茶"), last(rows).getOptions());
        tapInRow(chat, rows.size() - 1, "奶茶");
        waitForLast(rows, "已为您完成：奶茶 😊");
    }

    @Test
    public void answeredSupplementContinuesTheSameSession() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "帮我订酒店");
        List<ChatMessage> rows = rows(chat);
        waitForLast(rows, "请问您要预订哪一天？");
        String sessionId = (String) field(chat, "currentSessionId");
        // The answer is sent 5 s of real time later. The completed row joins the first instruction
        // with the answer, and currentSessionId stays the same.
        sleep(5000);
        send(chat, "明天");
        waitForLast(rows, "已为您完成：帮我订酒店（明天） 😊");
        assertEquals(sessionId, field(chat, "currentSessionId"));
    }

    @Test
    public void taskListCanBeEditedExecutedAndRetried() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "打开微信然后给妈妈发消息");
        List<ChatMessage> rows = rows(chat);
        // optionsType 2 marks a task-list row, and while one is shown the bottom input is hidden.
        waitFor(() -> last(rows).getOptionsType() == 2 && !(boolean) field(chat, "isActioning"));
        assertEquals(View.GONE, chat.linearLayout_bot_input.getVisibility());

        tapInRow(chat, rows.size() - 1, "修改");
        assertEquals(View.VISIBLE, chat.taskImportLayout.getVisibility());
        // 修改 opens the import panel with the tasks numbered, one per line.
        assertEquals("1. 打开微信\n2. 给妈妈发消息", chat.taskImportText.getText().toString());
        chat.userMessageEt.setText("给爸爸");
        click(rowView(chat, 0).findViewById(R.id.editButton)); // the earlier question is not put over the change
        idleFor(50);
        // Tapping the first row's edit button in this state only shows a refusal toast, and the
        // text typed into the input stays.
        assertEquals("当前状态无法编辑", ShadowToast.getTextOfLatestToast());
        assertEquals("给爸爸", chat.userMessageEt.getText().toString());
        sleep(5000);
        send(chat, "给爸爸发消息");
        // Sending the change makes the backend return a list of three tasks.
        waitFor(() -> last(rows).getTasks() != null && last(rows).getTasks().size() == 3 && !(boolean) field(chat, "isActioning"));

        sleep(5000);
        // 一键执行 runs all tasks. The run adds at least one row with optionsType 3 and ends with a
        // row counting three tasks.
        tapInRow(chat, rows.size() - 1, "一键执行");
        waitForLast(rows, "已完成 3 项任务 😊");
        assertTrue(rows.stream().anyMatch(r -> r.getOptionsType() == 3));

        sleep(5000);
        send(chat, "随便做点什么");
        // This instruction ends in a row with optionsType 4 that offers 重试, and tapping it reruns
        // the same text.
        waitFor(() -> last(rows).getOptionsType() == 4);
        sleep(5000);
        tapInRow(chat, rows.size() - 1, "重试");
        waitForLast(rows, "已重新执行：随便做点什么 😊");
    }

    @Test
    public void tokenExpiredClearsTheLoginAndOpensSignIn() {
        LoginInfoModel login = new LoginInfoModel();
        login.setUserId("u-ivy");
        NesunDbManager.getInstance().update(login);
        launchMain();
        openChat();
        // A TOKEN_EXPIRED bus event deletes the stored login row and clears the saved token. It
        // also opens LoginActivity and shows the expiry toast.
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.TOKEN_EXPIRED.getValue()));
        idleFor(50);
        assertNull(NesunDbManager.getInstance().getById(LoginInfoModel.class, "u-ivy"));
        assertNull(NesunSpManager.getToken(App.getContext()));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void assistantTaskRunsAfterItsVibrationReminderIsConfirmed() {
        // An assistant with remindState 1 and reminderMethod 1 is triggered through the bus by its
        // id. That starts vibration and a confirm dialog naming it, and after the positive button
        // the vibration stops and its task runs.
        Assistant assistant = new Assistant();
        assistant.setAssistantName("早安");
        assistant.setTask("打开日历");
        assistant.setRemindState(1);
        assistant.setReminderMethod(1);
        NesunDbManager.getInstance().insert(assistant);
        startService();
        launchMain();
        ChatFragment chat = openChat();
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.MODE_SESSION_FROM_ASSISTANT.getValue(), String.valueOf(assistant.getId())));
        idleFor(50);
        ShadowVibrator vibrator = shadowOf((Vibrator) App.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("早安"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
        assertTrue(!vibrator.isVibrating());
        waitForLast(rows(chat), "已完成：打开日历 😊");
    }

    @Test
    public void copiedLinkIsKeptOnTheSuccessRowAndOpens() {
        startService();
        launchMain();
        ChatFragment chat = openChat();
        send(chat, "打开购物应用");
        waitFor(() -> (boolean) field(chat, "isActioning"));
        ClipboardManager clipboard = (ClipboardManager) App.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // A link is put on the clipboard while a task runs, and a clipboard event names the app.
        // After 2.1 s of looper time the clipboard has been emptied. The success row then keeps
        // the app and offers the clipboard text as a button that opens the URL with ACTION_VIEW.
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "看看这个 https://shop.example/item/1 很划算"));
        BusProvider.getBus().post(new BusEvent(BusTypeEnum.MODE_COMMAND_CLIPBOARD.getValue(), "{\"packageName\":\"com.example.shop\"}"));
        idleFor(2100);
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        List<ChatMessage> rows = rows(chat);
        waitForLast(rows, "已完成：打开购物应用 😊");
        assertEquals("com.example.shop", last(rows).getLinkedApps().get(0).getPackageName());
        tapInRow(chat, rows.size() - 1, "看看这个 https://shop.example/item/1 很划算");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://shop.example/item/1", view.getDataString());

        // After a new task, the earlier success row still keeps its one linked app, and the new
        // success row has none.
        ChatMessage success = last(rows);
        sleep(5000);
        send(chat, "打开设置"); // the next task starts with no captured links
        waitForLast(rows, "已完成：打开设置 😊");
        assertEquals(1, success.getLinkedApps().size());
        assertNull(last(rows).getLinkedApps());
    }

    @Test
    public void openAppControlLaunchesTheNamedApp() {
        // The shop app is registered with a launcher activity so its package resolves to a launch
        // intent. A control broadcast with control_type 7 and that packageName then starts this
        // activity.
        ShadowPackageManager pm = shadowOf(App.getContext().getPackageManager());
        ComponentName shop = new ComponentName("com.example.shop", "com.example.shop.Main");
        pm.addActivityIfNotPresent(shop);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(shop, launcher);
        startService();
        App.getContext().sendBroadcast(new Intent(TaskAccessibilityService.ACTION_TASK_CONTROL)
                .putExtra("control_type", 7).putExtra("packageName", "com.example.shop"));
        idleFor(50);
        Intent started = shadowOf((Application) App.getContext()).getNextStartedActivity();
        assertEquals(shop, started.getComponent());
    }
}
