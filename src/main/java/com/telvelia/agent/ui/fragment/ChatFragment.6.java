package com.telvelia.agent.ui.fragment;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.model.SessionModel;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.ui.PermissionActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.util.DeviceIDUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.PermissionUtils;
import com.telvelia.agent.util.StringUtil;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.hjq.shape.view.ShapeImageView;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.kit.Kits;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chat screen that sends user text, runs imported, retried or chosen tasks, and keeps
 * actionMessages as the displayed conversation.
 */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {


    @BindView(R.id.LinearLayoutScrollToBottom)
    LinearLayout LinearLayoutScrollToBottom;
    @BindView(R.id.scrollToBottomButton)
    ImageView scrollToBottomButton;
    @BindView(R.id.linearLayoutBotTips3)
    LinearLayout linearLayoutBotTips3;
    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;
    @BindView(R.id.actionRecyclerView)
    RecyclerView actionRecyclerView;
    @BindView(R.id.sendButton)
    ShapeImageView sendButton;
    @BindView(R.id.userMessageEt)
    EditText userMessageEt;
    @BindView(R.id.taskImportText)
    TextView taskImportText;
    @BindView(R.id.linearLayout_bot_input)
    LinearLayout linearLayout_bot_input;
    @BindView(R.id.taskImportLayout)
    RelativeLayout taskImportLayout;
    private List<ChatMessage> actionMessages;
    private String currentSessionId;
    private String currentBoxId;
    /**
     * This value is stamped on every row through setModelId.
     */
    private int currentModelType = 99;//用户选择的AI模型

    private InputMethodManager imm;
    private boolean isRunningTask = false;
    private List<SessionLinkedAppInfo> linkedAppInfos;
    private int taskImportIndex;
    private String taskImportJson;
    private boolean isTaskImport = false;
    private boolean isShowTaskImport = false;
    /**
     * Starting at 0 lets the first send pass the 5 second check.
     */
    private long lastSendActionTime = 0L;
    private String cachedMessage = "";

    private void startRetryTask(String sessionId) {
        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整底部布局
        hideInput();
        isShowTaskImport = false;
        linearLayout_bot_input.setVisibility(View.VISIBLE);

        // The cast requires the parent to be a RelativeLayout. The rule only takes effect once the
        // params are set back on the view.
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //取消原来底部对齐
        LinearLayoutScrollToBottom.setLayoutParams(relativeLayoutParams);  //重新设置

        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);

        // The retry keeps the stored sessionStep. Only the import and choose paths reset it to 1.
        session.setBoxId(currentBoxId);

        //直接开始执行任务
        session.setRunRetryTask(true);
        // Every task-type flag is reset so that only the retry flag is true for this run.
        session.setStepInfo("");
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        // These are pixel sizes for the current orientation.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        //修改所有任务执行中到执行超时
        List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
        sessions.forEach(session1 -> {
            session1.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
            NesunDbManager.getInstance().update(session1); //从表中插入或更新数据
        });
        // This must come after the bulk overtime update. If this session was already
        // SESSION_DEFAULT in the table, the loop above set it to overtime, and only this write
        // puts it back. It stays the one running session.
        NesunDbManager.getInstance().update(session); //从表中插入或更新数据
        linkedAppInfos.clear();
        //通知任务已创建
        BusEvent busEvent = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
        BusProvider.getBus().post(busEvent);
        //开启超时监测
        startExecutionTimeoutDetection(session.getSessionId(), null);

        //重置任务导入状态
        taskImportText.setText("");
        taskImportLayout.setVisibility(View.GONE);
        isTaskImport = false;
        taskImportJson = null;
        // -1 marks that no import item is selected.
        taskImportIndex = -1;
        isRunningTask = true;
    }

    private void startImportTask(String sessionId, List<SessionModel.Tasks> tasks) {

        // The permission check runs before the throttle, so a denied permission does not use up
        // the 5 second window.
        if (!PermissionUtils.checkRunTaskPermission(context)) {
            DialogUtil.getInstance().showConfirmDialogApp(1, context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    PermissionActivity.launch(context);
                }

                @Override
                public void onCancel() {
                    XLog.e("取消了权限申请");
                }
            });
            return;
        }

        //时间间隔5秒
        if (System.currentTimeMillis() - lastSendActionTime < 5000) {
            ToastUtil.toastUi("发送消息过于频繁");
            return;
        }
        // The stamp is set before the tasks and session are checked. An import rejected below
        // still blocks the next attempt for 5 seconds.
        lastSendActionTime = System.currentTimeMillis();

        //启动执行
        if (null != tasks && tasks.size() > 0) {
            if (TextUtils.isEmpty(sessionId)) {
                ToastUtil.toastUi("历史推荐不支持执行");
                return;
            }

            Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
            if (session == null) {
                ToastUtil.toastUi("查询对话数据异常");
                return;
            }

            //隐藏键盘并调整底部布局
            hideInput();
            isShowTaskImport = false;
            linearLayout_bot_input.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
            relativeLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); //取消原来底部对齐
            LinearLayoutScrollToBottom.setLayoutParams(relativeLayoutParams);  //重新设置

            recyclerViewBotTips.setVisibility(View.GONE);
            linearLayoutBotTips3.setVisibility(View.GONE);
            actionRecyclerView.setVisibility(View.VISIBLE);
            scrollToBottomButton.setVisibility(View.GONE);

            userMessageEt.setText("");
            sendButton.getShapeDrawableBuilder()
                    .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                    .intoBackground();
            sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
            //切换为执行中状态
            toggleActioningState(true);

            session.setBoxId(currentBoxId);
            //直接开始执行任务
            session.setRunImportTask(true);

            List<String> items = new ArrayList<>();
            for (SessionModel.Tasks task : tasks) {
                // Each task is flattened as index|||type|||info|||package. A null field is written
                // as the text "null" by string concatenation.
                String item = task.getTaskIndex() + "|||" + task.getTaskType() + "|||" + task.getTaskInfo() + "|||" + task.getTaskPackageName();
                items.add(item);
            }

            BusEvent busEvent1 = new BusEvent(BusTypeEnum.SEND_MESSAGE_TO_USER.getValue(), 3, items);
            // The list is known to be non-empty here. The same list object is attached to both bus
            // events, so the first task is already marked 1 in each of them.
            tasks.get(0).setTaskStatus(1); //标记第一条任务为执行中
            busEvent1.setTasks(tasks);
            BusProvider.getBus().post(busEvent1);

            // This is true when the key has never been stored.
            boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
            if (isVoice) TTSUtil.getInstance().play("任务开始");

            session.setStepInfo("");
            session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
            session.setSessionStep(1);
            session.setSessionTime(new Date());
            session.setSummaryTask(false);
            session.setApiTask(false);
            session.setChooseTask(false);
            // The import run is sent through the split flow, and the other task flags are cleared.
            session.setSplitTask(true); //走具体任务拆解流程
            session.setImportTask(false);
            session.setRunRetryTask(false);
            session.setOsType("Android");
            session.setDeviceId(DeviceIDUtil.getDeviceID(context));
            session.setAppPackage(context.getPackageName());
            session.setAppVersion("3.1.7");
            session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
            int width = context.getResources().getDisplayMetrics().widthPixels;
            int height = context.getResources().getDisplayMetrics().heightPixels;
            session.setScreenWidth(width);
            session.setScreenHeight(height);
            //修改所有任务执行中到执行超时
            List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
            sessions.forEach(session1 -> {
                session1.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
                NesunDbManager.getInstance().update(session1); //从表中插入或更新数据
            });
            NesunDbManager.getInstance().update(session);
            linkedAppInfos.clear();
            //通知任务已创建
            BusEvent busEvent = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
            busEvent.setTasks(tasks); //当前执行的任务
            BusProvider.getBus().post(busEvent);
            //开启超时监测
            startExecutionTimeoutDetection(session.getSessionId(), null);

            //重置任务导入状态
            taskImportText.setText("");
            taskImportLayout.setVisibility(View.GONE);
            isTaskImport = false;
            taskImportJson = null;
            taskImportIndex = -1;
            isRunningTask = true;
        } else {
            ToastUtil.toastUi("任务数据为空");
        }
    }

    private void sendChoose(String sessionId, String choose) {
        if (TextUtils.isEmpty(choose)) {
            ToastUtil.toastUi("用户选择数据为空");
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtil.toastUi("历史选项不支持重复执行");
            return;
        }

        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整布局
        hideInput();
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        //只要点击才启动任务执行，就把会话id清空掉
        currentSessionId = null;
        String msg = "好的，您的需求我清楚了！让我开始为您处理 ```" + choose + "```";
        // This call appends a new row, whereas sendChooseNew overwrites the last row. Both append
        // an empty placeholder after it.
        addMessageAll(msg, false, false, false, false, false, true, true);
        //语音播放回复
        boolean isVoice = MMKVCache.getInstance().getBoolean("isVoice", true);
        if (isVoice) TTSUtil.getInstance().play(msg);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);
        session.setStepInfo("");
        session.setChooseInfo(choose);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setChooseTask(true);
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        NesunDbManager.getInstance().update(session);
    }

    /**
     * Empty input returns silently here, unlike sendChoose, which shows a toast. This method also
     * stores choose as sessionInfo.
     */
    private void sendChooseNew(String sessionId, String choose) {
        if (TextUtils.isEmpty(choose)) {
            return;
        }
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        Session session = NesunDbManager.getInstance().getById(Session.class, sessionId);
        if (session == null) {
            ToastUtil.toastUi("查询对话数据异常");
            return;
        }

        //隐藏键盘并调整布局
        hideInput();
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        // The last row is overwritten with this reply instead of a new row being appended.
        addMessageAll("好的，已收到您的需求！开始处理您的需求 ```" + choose + "```", true, false, false, false, false, true, true);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3))
                .intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        //切换为执行中状态
        toggleActioningState(true);
        session.setStepInfo("");
        session.setSessionInfo(choose);
        session.setChooseInfo(choose); //用户回复的数据
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setSplitTask(false);
        session.setChooseTask(true); //标识开始执行用户选择任务
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setAppPackage(context.getPackageName());
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE); // e.g. "13" or "14"
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(width);
        session.setScreenHeight(height);
        NesunDbManager.getInstance().update(session);
    }

    private void showInputAnimation() {
        // The animation is built once and then reused on every empty send.
        if (userMessageEt.getAnimation() == null) { //获取输入框的动画
            userMessageEt.setAnimation(shakeAnimation(7)); //设置晃动动画
        }
        userMessageEt.startAnimation(userMessageEt.getAnimation()); //执行动画
    }

    /**
     * CycleInterpolator outputs sin(2π·counts·t), which swings the 10 px offset between -10 and
     * +10. With counts 7 over 1000 ms, each shake lasts about 143 ms.
     */
    private Animation shakeAnimation(int counts) {//晃动次数
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts)); //按次数循环晃动
        translateAnimation.setDuration(1000); //设置动画的持续时间为1000毫秒
        return translateAnimation;
    }

    private void sendAction() {
        // Input made only of whitespace counts as empty.
        String message = userMessageEt.getText().toString().trim();

        if (message.isEmpty()) {
            //如果是空 点击弹出键盘
            showInputAnimation();
            userMessageEt.requestFocus();  //请求焦点弹起键盘
            // A value of 1 is InputMethodManager.SHOW_IMPLICIT.
            imm.showSoftInput(userMessageEt, 1);
            return;
        }

        // The keyboard is hidden before the network and throttle checks, so it closes even when
        // the send is rejected.
        hideInput(); //隐藏键盘

        // The network check comes before the throttle, so offline attempts do not start the 5
        // second window.
        if (!Kits.NetWork.isNetworkAvailable(App.getContext())) {
            ToastUtil.toastUi("无网络连接");
            return;
        }

        //时间间隔5秒
        if (System.currentTimeMillis() - lastSendActionTime < 5000) {
            ToastUtil.toastUi("发送消息过于频繁");
            return;
        }
        lastSendActionTime = System.currentTimeMillis();
        // The text is only kept here. No chat row is added by this method.
        cachedMessage = message;
        getP().getUserTaskStatus();
    }

    private void addMessageAll(String message, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, int eventType) {
        // Defaults are no options, optionsType -1 and isOver false.
        addMessageAll(null, message, false, null, null, -1, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, false, eventType, false);
    }


    /**
     * Defaults are no options, optionsType -1, eventType -1 and isOver false.
     */
    private void addMessageAll(String message, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory) {
        addMessageAll(null, message, false, null, null, -1, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, false);
    }

    private void addMessageAll(String taskNullTip, String message, boolean isOption, List<String> options, List<SessionModel.Tasks> tasks, int optionsType, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, boolean disableShowStopLine) {
        addMessageAll(taskNullTip, message, isOption, options, tasks, optionsType, overwriteLast, isAppend, isUser, isSuccessAction, isFailAction, insertSession, isSaveHistory, disableShowStopLine, -1, false);
    }


    /**
     * Adds or updates a chat row. With overwriteLast the last row is reused, unless the list is
     * empty or the last row shows options of a different optionsType; then a new row is appended
     * instead. Option fields are only replaced when isOption is true, so an overwrite without
     * options keeps the old ones. A true isOver replaces eventType with CHAT_STREAM_FINISH. The
     * handler gets 19 after each row change and 18 once at the end.
     */
    private void addMessageAll(String taskNullTip, String message, boolean isOption, List<String> options, List<SessionModel.Tasks> tasks, int optionsType, boolean overwriteLast, boolean isAppend, boolean isUser, boolean isSuccessAction, boolean isFailAction, boolean insertSession, boolean isSaveHistory, boolean disableShowStopLine, int eventType, boolean isOver) {
        ChatMessage chatMessage = null;
        //判断是否选项类型是否一致
        boolean isChange = false;
        if (overwriteLast && (actionMessages.size() > 0)) {
            // Despite the name, this is the newest row, the last element of the list.
            ChatMessage firstMessage = actionMessages.get(actionMessages.size() - 1);
            if (firstMessage.isShowOptions() && firstMessage.getOptionsType() != optionsType) { //都是选项且选项不一致
                isChange = true;
            }
        }

        if (overwriteLast && (actionMessages.size() > 0) && !isChange) { //覆盖最后一条消息
            ChatMessage firstMessage = actionMessages.get(actionMessages.size() - 1);
            if (isAppend) {
                firstMessage.setContent(firstMessage.getContent() + message);
            } else {
                firstMessage.setContent(message);
            }
            firstMessage.setUser(isUser);
            firstMessage.setSuccessAction(isSuccessAction);
            firstMessage.setFailAction(isFailAction);
            firstMessage.setDisableShowStopLine(disableShowStopLine);
            firstMessage.setEventType(eventType);

            if (isOption) {
                firstMessage.setShowOptions(isOption);
                firstMessage.setOptions(options);
                firstMessage.setTasks(tasks);
                firstMessage.setOptionsType(optionsType);
                firstMessage.setTaskNullTip(taskNullTip);
            }

            // The row receives the linkedAppInfos list itself, not a copy.
            if (isSuccessAction && !linkedAppInfos.isEmpty()) {
                firstMessage.setLinkedApps(linkedAppInfos);
            }

            if (isOver) { //流式输出结束
                firstMessage.setEventType(BusTypeEnum.CHAT_STREAM_FINISH.getValue());
            }
            firstMessage.setModelId(currentModelType);
            firstMessage.setDate(new Date());
            chatMessage = firstMessage;

            mHandler.sendEmptyMessage(19);
        } else {
            ChatMessage chatMessage1 = new ChatMessage();
            chatMessage1.setUser(isUser);
            chatMessage1.setContent(message);
            chatMessage1.setBoxId(currentBoxId);
            chatMessage1.setDate(new Date());
            chatMessage1.setSuccessAction(isSuccessAction);
            chatMessage1.setFailAction(isFailAction);
            chatMessage1.setDisableShowStopLine(disableShowStopLine);
            chatMessage1.setTaskType(1);
            chatMessage1.setAssistantName("任务执行助理");
            chatMessage1.setEventType(eventType);

            if (isOption) {
                chatMessage1.setShowOptions(isOption);
                chatMessage1.setOptions(options);
                chatMessage1.setTasks(tasks);
                chatMessage1.setOptionsType(optionsType);
                chatMessage1.setTaskNullTip(taskNullTip);
                // A new row with optionsType 2 always has its stop line disabled. The overwrite
                // branch does not apply this rule.
                if (optionsType == 2) {
                    chatMessage1.setDisableShowStopLine(true);
                }
            }
            if (isSuccessAction && !linkedAppInfos.isEmpty()) {
                chatMessage1.setLinkedApps(linkedAppInfos);
            }

            if (isOver) {
                chatMessage1.setEventType(BusTypeEnum.CHAT_STREAM_FINISH.getValue());
            }
            chatMessage1.setModelId(currentModelType);
            chatMessage1.setDate(new Date());
            actionMessages.add(chatMessage1);
            chatMessage = chatMessage1;

            mHandler.sendEmptyMessage(19);
        }

        if (isSaveHistory) {
            // When the list holds exactly one row and it is a user message, only the title call
            // runs and no plain history entry is added. Blank content is saved only when tasks are
            // attached. Blank content without tasks is not saved.
            if (actionMessages.size() == 1 && actionMessages.get(0).isUser()) {
                //生成标题, 回调
                getP().addChatHistoryTitle(chatMessage);
            } else {
                if (!StringUtil.isBlack(chatMessage.getContent())) {
                    getP().addChatHistory(chatMessage);
                } else if (null != tasks && tasks.size() > 0) {
                    //空内容但带任务的选项，连同任务一起保存
                    getP().addChatHistory(chatMessage, tasks, optionsType);
                }
            }
        }

        // An empty non-user placeholder row is appended after the message. It picks up the next
        // streamed content when the following call overwrites the last row.
        if (insertSession) {
            ChatMessage chatMessage1 = new ChatMessage();
            chatMessage1.setUser(false);
            chatMessage1.setContent("");
            chatMessage1.setBoxId(currentBoxId);
            chatMessage1.setDate(new Date());
            chatMessage1.setTaskType(1);
            chatMessage1.setAssistantName("");
            chatMessage1.setModelId(currentModelType);
            actionMessages.add(chatMessage1);

            mHandler.sendEmptyMessage(19);
        }

        mHandler.sendEmptyMessage(18);
    }


}
