/*
 * Runs agent sessions off the main thread while the system keeps the service enabled. A
 * TASK_CREATED bus event queues runPending on a single worker, which runs sessions strictly one at
 * a time. runningSessionId and cancelled are the state shared with the control receiver, which
 * runs on the main thread, hence volatile. A stop is honoured only between steps, at the next
 * check after each two-second wait.
 */
package com.telvelia.agent.service;

import android.accessibilityservice.AccessibilityService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.log.XLog;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionModel;
import com.telvelia.agent.net.NesunApi;
import com.blankj.rxbus.RxBus;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

/**
 * 任务执行服务（无障碍服务）：用户在系统设置中开启后由系统启动。收到 TASK_CREATED 后逐个执行待执行的会话：
 * 发出 SESSION_START，把会话交给后台规划，按顺序发出后台返回的事件，并记录会话结果。
 * 也接收 ACTION_TASK_CONTROL 广播：1 停止当前任务，6 已获取链接，7 打开指定应用。
 * 在其他应用内的点击和输入是设备的部分，这里只按步骤发出事件。
 */
public class TaskAccessibilityService extends AccessibilityService {
    public static final String ACTION_TASK_CONTROL = "com.telvelia.agent.ACTION_TASK_CONTROL";
    public static final int CONTROL_STOP = 1;
    public static final int CONTROL_LINK_CAPTURED = 6;
    public static final int CONTROL_OPEN_APP = 7;
    /** 每一步在设备上执行所需的时间 */
    static final long STEP_MILLIS = 2000;
    /** 等待用户选择时，检查会话是否又变为待执行的间隔 */
    static final long WAIT_POLL_MILLIS = 300;
    /** 等待用户选择的最长时间，之后不再检查，直到下一次 TASK_CREATED */
    static final long MAX_WAIT_MILLIS = 5 * 60 * 1000;
    private final Gson gson = new Gson();
    /**
     * A single thread, so queued runPending passes execute one after another and two sessions
     * never run at once. Repeated TASK_CREATED events just queue extra passes.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile String runningSessionId;
    /**
     * Set only by the receiver and reset at the start of each run, so a stop sent between sessions
     * has no effect.
     */
    private volatile boolean cancelled;
    private volatile boolean destroyed;

    private final BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("control_type", 0);
            if (type == CONTROL_STOP) {
                // A stop with no running session is dropped.
                if (runningSessionId != null) cancelled = true;
            } else if (type == CONTROL_OPEN_APP) {
                Intent launch = getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("packageName"));
                // When the package has no launch intent, the request is ignored.
                if (launch != null) {
                    // NEW_TASK is needed because a service, not an activity, starts it.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(launch);
                }
            } else if (type == CONTROL_LINK_CAPTURED) {
                XLog.d("已获取链接，继续执行");
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        BusProvider.getBus().subscribe(this, new RxBus.Callback<BusEvent>() {
            @Override
            public void onEvent(BusEvent event) {
                if (event.getType() == BusTypeEnum.TASK_CREATED.getValue()) worker.execute(() -> runPending());
            }
        });
        IntentFilter filter = new IntentFilter(ACTION_TASK_CONTROL);
        // From Android 13 a runtime receiver must declare whether it is exported; NOT_EXPORTED
        // limits it to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so a running pass stops at its next loop check.
        destroyed = true;
        BusProvider.getBus().unregister(this);
        unregisterReceiver(controlReceiver);
        // This interrupts the worker. sleep then returns at once, and the loop ends on the
        // destroyed flag.
        worker.shutdownNow();
        super.onDestroy();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }

    /** Runs every pending session, and keeps watching sessions that wait for the user until they go on. */
    private void runPending() {
        // Each queued pass gets its own five-minute window, so a new TASK_CREATED extends the
        // wait.
        long end = System.currentTimeMillis() + MAX_WAIT_MILLIS;
        boolean waiting = true;
        while (waiting && !destroyed && System.currentTimeMillis() < end) {
            // Sessions are re-queried on every pass, so one that is set back to SESSION_DEFAULT
            // after the user chooses runs at the next 300 ms poll.
            for (Session session : NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue())) {
                run(session);
            }
            // The loop ends as soon as no session is waiting, or on destroy or timeout.
            waiting = !NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_WAITING.getValue()).isEmpty();
            if (waiting) sleep(WAIT_POLL_MILLIS);
        }
    }

    private void run(Session session) {
        runningSessionId = session.getSessionId();
        // Reset per session, so a stop aimed at the previous session does not carry over.
        cancelled = false;
        post(new BusEvent(BusTypeEnum.SESSION_START.getValue(), session.getSessionId()));
        // Stays failed unless a 200 plan arrives. A 401 or any other code is saved as failed.
        SessionStatusEnum outcome = SessionStatusEnum.SESSION_FAILED;
        try {
            JsonObject answer = plan(session);
            int code = answer.get("code").getAsInt();
            if (code == 401) {
                post(new BusEvent(BusTypeEnum.TOKEN_EXPIRED.getValue()));
            } else if (code != 200) {
                // A non-200, non-401 answer must carry msg, or the parse throws into the catch
                // below.
                post(new BusEvent(BusTypeEnum.SESSION_FAILED.getValue(), answer.get("msg").getAsString()));
            } else {
                // A 200 plan counts as success unless its events say otherwise, so an empty events
                // list is saved as success.
                outcome = SessionStatusEnum.SESSION_SUCCESS;
                for (JsonElement element : answer.getAsJsonObject("data").getAsJsonArray("events")) {
                    // The wait comes before each event, including the first, so a stop sent during
                    // the pause is seen before that event goes out. Three events take at least six
                    // seconds.
                    sleep(STEP_MILLIS);
                    if (cancelled) {
                        post(new BusEvent(BusTypeEnum.SESSION_CANCEL.getValue()));
                        outcome = SessionStatusEnum.SESSION_CANCEL;
                        break;
                    }
                    JsonObject e = element.getAsJsonObject();
                    // The type string must be a BusTypeEnum constant name. An unknown name throws
                    // and goes to the catch below.
                    BusTypeEnum type = BusTypeEnum.valueOf(e.get("type").getAsString());
                    post(toEvent(type, e));
                    // Later events override earlier ones. For example, SESSION_USER_CHOOSE
                    // followed by SESSION_SUCCESS ends as success, while types not listed keep the
                    // previous value.
                    outcome = outcomeOf(type, outcome);
                }
            }
        } catch (IOException | RuntimeException e) {
            XLog.e("TaskService", "执行会话失败", e);
            post(new BusEvent(BusTypeEnum.SESSION_FAILED.getValue()));
        }
        // The session is saved after every path, so runPending does not pick it up again unless
        // its status is waiting or is set back to default.
        session.setSessionStatus(outcome.getValue());
        NesunDbManager.getInstance().update(session);
        // Cleared after the save, so a stop arriving now is ignored.
        runningSessionId = null;
    }

    private JsonObject plan(Session session) throws IOException {
        // A synchronous call on the worker thread; the response is closed once its body has been
        // read.
        try (Response response = NesunApi.client().newCall(NesunApi.request("session/run", gson.toJson(session))).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    private BusEvent toEvent(BusTypeEnum type, JsonObject e) {
        String message = e.has("message") ? e.get("message").getAsString() : null;
        BusEvent event;
        // When messageList is present, messageListType is required and message is not used.
        if (e.has("messageList")) {
            List<String> list = gson.fromJson(e.get("messageList"), new TypeToken<List<String>>() {
            }.getType());
            event = new BusEvent(type.getValue(), e.get("messageListType").getAsInt(), list);
        } else {
            event = new BusEvent(type.getValue(), message);
        }
        if (e.has("tasks")) {
            event.setTasks(gson.fromJson(e.get("tasks"), new TypeToken<List<SessionModel.Tasks>>() {
            }.getType()));
        }
        // A missing showDialog means false.
        event.setShowDialog(e.has("showDialog") && e.get("showDialog").getAsBoolean());
        return event;
    }

    /** The session's status after an event: its outcome, or waiting while the user is asked to choose. */
    private static SessionStatusEnum outcomeOf(BusTypeEnum type, SessionStatusEnum current) {
        switch (type) {
            case SESSION_FAILED:
            case SESSION_STREAM_FAILED:
            case THINKING_STREAM_FAILED:
            case THINKING_TASK_CREATED_NULL:
                return SessionStatusEnum.SESSION_FAILED;
            case SESSION_CANCEL:
                return SessionStatusEnum.SESSION_CANCEL;
            case SESSION_USER_CHOOSE:
            case SESSION_TASK_SESSION:
                return SessionStatusEnum.SESSION_WAITING;
            case SESSION_SUCCESS:
                return SessionStatusEnum.SESSION_SUCCESS;
            default:
                return current;
        }
    }

    private static void post(BusEvent event) {
        BusProvider.getBus().post(event);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
