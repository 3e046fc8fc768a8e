package com.telvelia.agent.ui.fragment;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import com.telvelia.agent.R;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.ui.LoginActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.util.ActivityManager;
import com.telvelia.agent.util.AssistantUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.ToastUtil;
import com.blankj.rxbus.RxBus;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;
import java.util.List;

/**
 * 智能助手
 *
 */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {


    @BindView(R.id.userMessageEt)
    EditText userMessageEt;

    private List<ChatMessage> actionMessages;

    /**
     * Set to -1 by every terminal session event. Before the first one it holds the Java default 0.
     */
    private int taskImportIndex;
    private String taskImportJson;

    private TipsAdapter tipsAdapter;

    /**
     * 99 is both the starting value and the value restored before a session started by the index
     * or assistant events.
     */
    private int currentModelType = 99;
    /**
     * Every change is mirrored into AssistantUtil right after the assignment, so any new
     * assignment needs the same call.
     */
    private boolean isRunningTask = false;
    private String currentSessionId;
    /**
     * Cleared here only by a SESSION_START carrying the same id, which also cancels timeout
     * detection.
     */
    private String pendingSessionId;
    private boolean isSupplement = false; //是否补充信息
    private boolean isTaskImport = false; //是否任务导入
    private boolean isShowTaskImport = false; //是否显示任务导入

    private List<SessionLinkedAppInfo> linkedAppInfos;

    /**
     * 初始化事件总线
     */
    private void initBus() {
        // One subscription for this fragment. Each event matches at most one branch by its integer
        // type, and an early return only ends that branch.
        BusProvider.getBus().subscribe(this, new RxBus.Callback<BusEvent>() {
            @Override
            public void onEvent(BusEvent event) {
                if (event.getType() == BusTypeEnum.SEND_ACTION.getValue()) {
                    mHandler.sendEmptyMessageDelayed(12, 1000);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_AUDIO.getValue()) {
                    // Voice input is refused while the task-import choice is showing. Recognition
                    // starts only when record-audio permission is already granted; nothing
                    // requests it here.
                    if (isShowTaskImport) {
                        ToastUtil.toastUi("当前无法语音输入，请先选择操作");
                        return;
                    }
                    boolean isGranted =
                            XXPermissions.isGrantedPermission(context,
                                    PermissionLists.getRecordAudioPermission());
                    if (isGranted) {
                        initTTS();
                        startTTS();
                    }
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_PERMISSION.getValue()) {
                    // Re-sends only when the input holds more than whitespace.
                    if (!userMessageEt.getText().toString().trim().isEmpty()) {
                        mHandler.sendEmptyMessageDelayed(12, 500);
                    }
                } else if (event.getType() == BusTypeEnum.MODE_COMMAND_RESULT.getValue()) {
                    mHandler.sendEmptyMessageDelayed(2, 500);
                    toggleActioningState(false);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_RESULT_SUCCESS.getValue()) {
                    mHandler.sendEmptyMessageDelayed(2, 500);
                    toggleActioningState(false);
                    showSuccessAnimation();
                } else if (event.getType()
                        == BusTypeEnum.MODE_SESSION_FROM_INDEX.getValue()) {
                    // The running check comes first, so during a run the "running" toast is shown
                    // instead of the import toast. Either way the event is dropped, not queued.
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法执行，请先选择操作");
                        return;
                    }
                    // Reset even when the message is empty and nothing is sent.
                    isSupplement = false;
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        currentModelType = 99;
                        tipsAdapter.refreshSelection();
                        userMessageEt.setText(message);
                        sendAction();
                    }
                } else if (event.getType()
                        == BusTypeEnum.MODE_SESSION_FROM_ASSISTANT.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法执行，请先选择操作");
                        return;
                    }
                    isSupplement = false;
                    // The event message must be a decimal number that fits in a long.
                    Long taskId = Long.parseLong(event.getMessage());
                    currentModelType = 99;
                    tipsAdapter.refreshSelection();
                    runAssistantTask(taskId);
                } else if (event.getType()
                        == BusTypeEnum.MODE_COMMAND_CLIPBOARD.getValue()) {
                    String message = event.getMessage();
                    SessionLinkedAppInfo sessionLinkedAppInfo =
                            new Gson().fromJson(message, SessionLinkedAppInfo.class);
                    //读取剪切板
                    userMessageEt.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String link = readClipboard();
                            sessionLinkedAppInfo.setLinkedUrl(link);
                            //清空剪切板
                            writeClipboard("", "");
                            linkedAppInfos.add(sessionLinkedAppInfo);
                            XLog.d(link);
                            Intent intent = new Intent("com.telvelia.agent.ACTION_TASK_CONTROL");
                            intent.putExtra("control_type", 6);
                            context.sendBroadcast(intent);
                        }
                    }, 2000);
                } else if (event.getType()
                        == BusTypeEnum.CREATE_NEW_CHAT.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法切换，请先选择操作");
                        return;
                    }
                    createNewChat();
                    // The new chat is created first, and the handler message follows 100 ms later.
                    mHandler.sendEmptyMessageDelayed(17, 100);
                } else if (event.getType()
                        == BusTypeEnum.CREATE_NEW_CHAT_FROM_HISTORY.getValue()) {
                    if (isRunningTask) {
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    } else if (isShowTaskImport || isTaskImport) {
                        ToastUtil.toastUi("当前无法切换，请先选择操作");
                        return;
                    }
                    switchToBox(event.getMessage(), event.getModelId());
                } else if (event.getType() == BusTypeEnum.SESSION_START.getValue()) {
                    isRunningTask = true;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    String message = event.getMessage();
                    // The equals check also skips a null message. Only the start that matches the
                    // pending session cancels the timeout check. Clearing pendingSessionId turns a
                    // repeated start for it into a no-op here, but isRunningTask is still set.
                    if (message != null && message.equals(pendingSessionId)) {
                        cancelTimeoutDetection();
                        pendingSessionId = null;
                        XLog.d("收到任务开始执行确认事件");
                    }
                } else if (event.getType() == BusTypeEnum.SESSION_SUCCESS.getValue()) {
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_SUCCESS.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        message = description + " \uD83D\uDE0A";
                    } else {
                        message = message + " \uD83D\uDE0A";
                    }
                    // Success is not spoken. Only the failure, cancel, supplement and
                    // stream-finish branches queue speech, and only while "isVoice" is on, which
                    // defaults to true.
                    addMessageAll(message, true, false, false, true,
                            false, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    // Terminal state reset. The failure, cancel, stream and thinking branches
                    // repeat the same steps, so a new task field has to be cleared in each of
                    // them.
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_FAILED.getValue()) {
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_FAILED.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        // Failure text starts with a newline, unlike the success and cancel texts.
                        message = "\n" + description + " \uD83D\uDE23";
                    } else {
                        message = "\n" + message + " \uD83D\uDE23";
                    }
                    addMessageAll(message, true, true, false,
                            false, true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);

                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 16;
                        // obj carries the text after the newline and suffix were added, so the
                        // handler receives the same string as the chat entry.
                        message1.obj = message;
                        mHandler.sendMessage(message1);
                    }
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_CANCEL.getValue()) {
                    String message = event.getMessage();
                    String description = BusTypeEnum.SESSION_CANCEL.getDescription();
                    if (TextUtils.isEmpty(message)) {
                        message = description + " \uD83D\uDE23";
                    } else {
                        message = message + " \uD83D\uDE23";
                    }
                    addMessageAll(message, true, true, false,
                            false, true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 16;
                        message1.obj = message;
                        mHandler.sendMessage(message1);
                    }
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.SESSION_SPLIT.getValue()) {
                    // The analysis line is added only when "isStepInfo" is on, and it defaults to
                    // off.
                    boolean showAnalyse = MMKVCache.getInstance().getBoolean("isStepInfo",
                            false);
                    if (showAnalyse) {
                        String message = event.getMessage();
                        String description = BusTypeEnum.SESSION_SPLIT.getDescription();
                        if (TextUtils.isEmpty(message)) {
                            message = "🤔 " + description;
                        } else {
                            message = "🤔 需求分析：" + message;
                        }
                        addMessageAll(message, true, false,
                                false, false,
                                false, true, true);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_START.getValue()) {
                    String message = event.getMessage();
                    // A start event with empty text adds nothing, not even the empty entry.
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll("", true, false,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_RUNNING.getValue()) {
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll(message, true, true,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_FINISH.getValue()) {
                    addMessageAll("", true, true, false,
                            true, false, false, true,
                            event.getType());
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message = new Message();
                        message.what = 21;
                        // Index of the last chat item, taken after the finish entry above was
                        // added: with 5 items the handler gets 4, with none it gets -1. It is
                        // boxed to an Integer for Message.obj.
                        message.obj = actionMessages.size() - 1;
                        mHandler.sendMessage(message);
                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_STREAM_FAILED.getValue()) {
                    String message = event.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = "响应异常 \uD83D\uDE23";
                    } else {
                        // Wraps the error text as a fenced block after a blank line, so "timeout"
                        // becomes "\n\n```\ntimeout\n```".
                        message = "\n\n```\n" + message + "\n```";
                    }
                    addMessageAll(message, true, true,
                            false, false,
                            true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.SESSION_USER_CHOOSE.getValue()) {
                    // A choice event with a null or empty list adds nothing and leaves the running
                    // state as it is.
                    if (event.getMessageList() != null && event.getMessageList().size() > 0) {
                        addMessageAll(null, "", true,
                                event.getMessageList(),
                                event.getTasks(),
                                event.getMessageListType(),
                                true, false, false,
                                false, false, false,
                                true, false);
                        // Only list type 2 queues the follow-up handler message after the choice
                        // list is added.
                        if (event.getMessageListType() == 2) {
                            mHandler.sendEmptyMessage(20);
                        }

                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_TASK_CREATED.getValue()) {
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.THINKING_TASK_CREATED_NULL.getValue()) {
                    String defaultMessage =
                            BusTypeEnum.THINKING_TASK_CREATED_NULL.getDescription();
                    // Only null falls back to the description. An empty string is kept as is,
                    // unlike the branches that test with TextUtils.isEmpty.
                    String mk = event.getMessage() != null ? event.getMessage() :
                            defaultMessage;
                    addMessageAll(mk, "", true,
                            event.getMessageList(),
                            event.getTasks(),
                            4,
                            true, false, false,
                            false, false, false,
                            false, false);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType()
                        == BusTypeEnum.SESSION_USER_SUPPLEMENT.getValue()) {
                    String message = event.getMessage();
                    addMessageAll(null, message, false, null,
                            null,
                            -1,
                            true, false, false,
                            false, false, false,
                            true, false);
                    // Marks the next input as supplementary information. Unlike the terminal
                    // events, this leaves the task-import state untouched.
                    isSupplement = true;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    XLog.e("补充信息:" + message);
                    boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice",
                            true);
                    if (isVoice) {
                        Message message1 = new Message();
                        message1.what = 15;
                        message1.obj = message;
                        mHandler.sendMessage(message1);

                    }
                } else if (event.getType()
                        == BusTypeEnum.SESSION_TASK_SESSION.getValue()) {
                    String message = event.getMessage();
                    // Without the dialog the choice is sent at once; with it, cancelling adds the
                    // cancel text and runs the same state reset as the terminal events.
                    boolean isShowDialog = event.isShowDialog();
                    if (isShowDialog) {
                        DialogUtil.getInstance().showConfirmDialogApp(1, context,
                                "您的需求是否为：" + message,
                                "开始执行", "取消任务", new DialogUtil.OnDialogClickListener() {
                                    @Override
                                    public void onConfirm() {
                                        // currentSessionId is read when the button is pressed, not
                                        // when the event arrived, so a session switch in between
                                        // changes the target id.
                                        sendChooseNew(currentSessionId,
                                                message);
                                    }

                                    @Override
                                    public void onCancel() {
                                        String cancel =
                                                BusTypeEnum.SESSION_CANCEL.getDescription() + " \uD83D" +
                                                        "\uDE23";
                                        addMessageAll(null, cancel, false, null, null,
                                                -1, true, false, false,
                                                false, false, false,
                                                true, false);
                                        isSupplement = false;
                                        isTaskImport = false;
                                        taskImportJson = null;
                                        taskImportIndex = -1;
                                        toggleActioningState(false);
                                        isRunningTask = false;
                                        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                                    }
                                });
                    } else {
                        sendChooseNew(currentSessionId, message);
                    }

                } else if (event.getType()
                        == BusTypeEnum.STOP_MEDIA_PROJECTION.getValue()) {
                    // 此事件在这里不做处理
                } else if (event.getType()
                        == BusTypeEnum.SEND_MESSAGE_TO_USER.getValue()) {
                    // Both the message list and the task list must be non-empty, otherwise the
                    // event is dropped. Types 4 and 5 are shown with list type 3 and differ from
                    // each other in one flag only. Type 3 and every other type keep their own
                    // value.
                    if (event.getMessageList() != null && event.getMessageList().size() > 0
                            && event.getTasks() != null && event.getTasks().size() > 0) {
                        if (event.getMessageListType() == 3) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    event.getMessageListType(),
                                    false, false, false,
                                    false, false, false,
                                    true, false);

                        } else if (event.getMessageListType() == 4) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    3,
                                    true, false, false,
                                    false, false, false,
                                    false, false);
                        } else if (event.getMessageListType() == 5) {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    3,
                                    true, false, false,
                                    false, false, false,
                                    true, false);
                        } else {
                            addMessageAll(null, "", true,
                                    event.getMessageList(), event.getTasks(),
                                    event.getMessageListType(),
                                    true, false, false,
                                    false, false, true,
                                    true, false);
                        }
                    }
                } else if (event.getType() == BusTypeEnum.TOKEN_EXPIRED.getValue()) {
                    // Both the stored login record and the saved login preferences are cleared
                    // before the login screen opens.
                    NesunDbManager.getInstance().deleteAll(LoginInfoModel.class);
                    NesunSpManager.removeLogin(context);
                    LoginActivity.launch(context);
                    // The login screen is started before the other activities are finished, and
                    // LoginActivity is the one exempted, so the new login screen survives the
                    // cleanup.
                    ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
                    ToastUtil.toastUi("登录已过期，请重新登录");
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_START.getValue()) {
                    //LLM大模型流开始
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll("", true, false,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_RUNNING.getValue()) {
                    //LLM大模型流进行中
                    String message = event.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        addMessageAll(message, true, true,
                                false, false,
                                false, false, false);
                    }
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_FINISH.getValue()) {
                    //思考结束
                    addMessageAll(null, "", false,
                            null, null,
                            -1,
                            true, true, false,
                            true, false, true,
                            true, true);
                } else if (event.getType()
                        == BusTypeEnum.THINKING_STREAM_FAILED.getValue()) {
                    //流异常
                    String message = event.getMessage();
                    if (TextUtils.isEmpty(message)) {
                        message = "思考异常 \uD83D\uDE23";
                    } else {
                        message = "\n\n```\n" + message + "\n```";
                    }
                    addMessageAll(message, true, true,
                            false, false,
                            true, false, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                } else if (event.getType() == BusTypeEnum.GUIDE_SHOW.getValue()) {
                    initGuide();
                }
            }
        });
    }

}
