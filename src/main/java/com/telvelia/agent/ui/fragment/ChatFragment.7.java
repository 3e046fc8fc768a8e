package com.telvelia.agent.ui.fragment;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatMessageAdapter;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.enums.SessionStatusEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.ui.LoginActivity;
import com.telvelia.agent.ui.PermissionActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;
import com.telvelia.agent.util.ActivityManager;
import com.telvelia.agent.util.AssistantUtil;
import com.telvelia.agent.util.DeviceIDUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.PermissionUtils;
import com.telvelia.agent.util.StringUtil;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.hjq.shape.view.ShapeImageView;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Chat screen for one box, which groups the sessions sent from it. Sends, box switches and new
 * chats are refused while isActioning is set, and isRunningTask blocks plain text chats.
 */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {
    // 使用 Butterknife 进行视图绑定
    @BindView(R.id.userMessageEt)
    EditText userMessageEt;
    @BindView(R.id.sendButton)
    ShapeImageView sendButton;
    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;
    @BindView(R.id.linearLayout_bot_input)
    LinearLayout linearLayout_bot_input;
    @BindView(R.id.actionRecyclerView)
    RecyclerView actionRecyclerView;
    @BindView(R.id.taskImportLayout)
    RelativeLayout taskImportLayout;
    @BindView(R.id.taskImportText)
    TextView taskImportText;
    @BindView(R.id.linearLayoutBotTips3)
    LinearLayout linearLayoutBotTips3;
    @BindView(R.id.LinearLayoutScrollToBottom)
    LinearLayout LinearLayoutScrollToBottom;
    @BindView(R.id.scrollToBottomButton)
    ImageView scrollToBottomButton;
    // 全局状态变量
    private int currentModelType = 99;
    private boolean isActioning = false;
    private boolean isSupplement = false; // 是否是补充文本
    private boolean isTaskImport = false; // 是否是导入消息
    private boolean isShowTaskImport = false; // 是否显示导入消息
    private boolean playingMessageVoice = false;
    /**
     * Holds an index into actionMessages only while playingMessageVoice is true; -1 otherwise.
     */
    private int playingVoicePosition = -1;
    // 定义两种消息类型的列表和相关的适配器
    private List<ChatMessage> actionMessages;
    private ChatMessageAdapter actionAdapter;
    private TipsAdapter tipsAdapter;
    private List<SessionLinkedAppInfo> linkedAppInfos;
    // 发送提示音
    private MediaPlayer mediaPlayer;
    // 底部提示内容适配器使用
    private List<String> sampleCommands = new ArrayList<>();
    // 当前会话信息
    private String currentSessionId;
    private String currentBoxId;
    /**
     * -1 means no import step. It is always reset together with taskImportJson.
     */
    private int taskImportIndex;
    private String taskImportJson;
    private ChatStateViewModel stateViewModel; // 状态ViewModel
    private boolean isRunningTask = false; // 是否有任务正在执行

    // 跟踪底部状态用于按钮显示/隐藏
    private boolean isAtBottom = true;

    // 切换到另一个盒子
    private void switchToBox(String boxId, int modelType) {
        // Returns before the model type changes, so a tap during execution changes nothing.
        if (isActioning) {
            ToastUtil.toastUi("正在执行，请稍等...");
            return;
        }

        // 更新当前模型类型
        currentModelType = modelType;

        // 更新适配器中的选中状态
        tipsAdapter.refreshSelection();

        // 如果盒子ID没有变化，不需要重新查询
        if (boxId.equals(currentBoxId)) {
            return;
        }
        // 查询该盒子的对话记录
        getP().queryChatHistoryDetails(boxId);
    }

    // 生成新的box_id
    private void generateNewBoxId(boolean reset) {
        // Without reset, an existing ViewModel box ID is reused, so the fragment keeps the box it
        // already holds.
        if (!reset && stateViewModel != null && stateViewModel.currentBoxId != null) {
            currentBoxId = stateViewModel.currentBoxId;
            return;
        }
        // Builds "1" plus 15 random digits, for example "1" + "049271835502917" =
        // "1049271835502917". That is always 16 digits with no leading zero.
        StringBuilder boxIdBuilder = new StringBuilder("1");
        for (int i = 0; i < 15; i++) {
            boxIdBuilder.append((int) (Math.random() * 10));
        }
        currentBoxId = boxIdBuilder.toString();
        if (stateViewModel != null) {
            stateViewModel.currentBoxId = currentBoxId;
            // A reset also clears the ViewModel's messages, session and actioning flag, so they
            // match the new box.
            if (reset) {
                // 清空消息列表
                stateViewModel.getMessageList().clear();
                stateViewModel.currentSessionId = null;
                stateViewModel.isActioning = false;
            }
        }
    }

    // 开启新会话
    private void createNewChat() {
        if (isActioning) {
            ToastUtil.toastUi("正在执行，请稍等...");
            return;
        }
        TTSUtil.getInstance().stop();
        // This must run before createNewChatForced clears actionMessages, while
        // playingVoicePosition still points at an existing item.
        if (playingMessageVoice) {
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }
        createNewChatForced();
    }

    /**
     * Skips the isActioning check, so the failure paths can always fall back to an empty chat.
     */
    private void createNewChatForced() {
        TTSUtil.getInstance().stop();
        generateNewBoxId(true);

        // 更新适配器中的选中状态
        tipsAdapter.refreshSelection();
        // 重置状态
        currentSessionId = null;
        actionMessages.clear();
        actionAdapter.notifyDataSetChanged();
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        hideInput();
        isShowTaskImport = false;

        linearLayout_bot_input.setVisibility(View.VISIBLE);
        // The cast requires the parent to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM); // 移除底部固定
        LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
        updateModeUI();
        isRunningTask = false;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
        ToastUtil.toastUi("已开启新会话"); // 添加提示，让用户知道发生了什么
    }

    /**
     * 更新随机提示
     */
    private void updateRandomTips() {
        // 创建新列表
        if (sampleCommands != null && !sampleCommands.isEmpty()) {
            List<String> newTips = new ArrayList<>(sampleCommands);
            if (tipsAdapter != null) {
                tipsAdapter.setNewData(newTips);
                recyclerViewBotTips.scrollToPosition(0); // 滚动到顶部
            }
        }
    }

    /**
     * 调整布局管理器以处理内容对齐
     */
    private void adjustLayoutManager(RecyclerView recyclerView, LinearLayoutManager layoutManager) {
        // 必须在RecyclerView已经添加了adapter，并且该adapter有数据后才能调用
        if (recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0) {
            return;
        }

        // 检查内容是否可以向上或向下滚动
        boolean canScrollUpOrDown = recyclerView.canScrollVertically(1) || recyclerView.canScrollVertically(-1);
        // 如果当前是否从底部堆叠与所需不同，则调整
        if (layoutManager.getStackFromEnd() != canScrollUpOrDown) {
            layoutManager.setStackFromEnd(canScrollUpOrDown);

            // 如果目标是底部，滚动到底部
            if (canScrollUpOrDown) {
                recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
            }
        }
    }

    // 检查消息列表是否已滚动到底部，状态变化时通知界面切换底部按钮
    private void checkIfAtBottom() {
        if (actionRecyclerView.getLayoutManager() == null) {
            return;
        }
        LinearLayoutManager layoutManager = (LinearLayoutManager) actionRecyclerView.getLayoutManager();
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int itemCount = layoutManager.getItemCount();
        // With 10 items and last visible index 9, 9 >= 9 counts as the bottom. An empty list gives
        // -1 >= -1 and also counts as the bottom.
        boolean atBottom = lastVisiblePosition >= itemCount - 1;
        // The handler gets a message only when the state flips: 8 on reaching the bottom, 9 on
        // leaving it. Repeated scroll callbacks post nothing.
        if (isAtBottom != atBottom) {
            isAtBottom = atBottom;
            if (atBottom) {
                mHandler.sendEmptyMessage(8);
            } else {
                mHandler.sendEmptyMessage(9);
            }
        }
    }

    // 查找最后一个用户消息的位置
    private int findLastUserMessagePosition(int currentPosition) {
        // currentPosition must be below actionMessages.size(). Returns -1 when no user message
        // exists at or above it.
        for (int i = currentPosition; i >= 0; i--) {
            if (actionMessages.get(i).isUser()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 未登录或登录过期
     */
    @Override
    public void onUnLoginOrTokenExpire() {
        // 先跳转到登录页面, 再关闭这个页面
        LoginActivity.launch(context);
        ActivityManager.getInstance().finishAllActivities(LoginActivity.class);
    }

    // === IBotChatView 接口实现 ===
    @Override
    public void onQueryChatHistoryDetailsFailed(String message) {
        ToastUtil.toastUi("加载对话失败");
        // On a failed load the screen falls back to a fresh box rather than keeping a half-loaded
        // one.
        createNewChatForced();
    }

    @Override
    public void onQueryChatHistoryDetailsSuccess(List<ChatMessage> messages, String boxId) {
        // 隐藏指引内容布局
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        // 更新盒子ID
        currentBoxId = boxId;
        // 重置会话信息
        currentSessionId = null;
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isShowTaskImport = false;
        hideInput();

        // An empty history counts as a failure. currentBoxId was already set to boxId above and is
        // then replaced by a newly generated ID.
        if (messages.isEmpty()) {
            ToastUtil.toastUi("查询对话记录失败");
            createNewChatForced();
            return;
        }

        // 更新UI
        actionMessages.clear();
        actionMessages.addAll(messages);
        actionAdapter.notifyDataSetChanged();

        // 滚动到底部
        if (actionMessages.size() > 0) {
            actionRecyclerView.scrollToPosition(actionMessages.size() - 1);
        }
    }

    @Override
    public void onUpdateSessionLikeSuccess(int position) {
        // 更新UI
        actionAdapter.notifyItemChanged(position);
    }

    @Override
    public void showError(String errorMessage) {
        ToastUtil.toastUi(errorMessage);
    }

    private Disposable timeoutDisposable;
    private String pendingSessionId;

    /**
     * 开始执行超时检测定时器
     */
    private void startExecutionTimeoutDetection(String sessionId, String userMessageInfo) {
        // 取消之前可能存在的定时器
        cancelTimeoutDetection();

        // 保存当前待检测的会话ID
        pendingSessionId = sessionId;

        // 启动3秒倒计时
        timeoutDisposable = Flowable.timer(3, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tick -> {
                    // 3秒后检查会话是否仍然待确认
                    XLog.d("超时未收到确认事件，显示重启对话框:" + sessionId);
                    // The dialog shows only if pendingSessionId still equals this session after 3
                    // seconds. Clearing or changing it before then suppresses the dialog.
                    if (sessionId.equals(pendingSessionId)) {
                        // 会话仍然超时未收到确认事件，显示重启对话框
                        showServiceRestartDialog(userMessageInfo);
                        pendingSessionId = null;
                    }
                }, error -> {
                    XLog.e("超时检测异常: " + error.getMessage());
                });
    }

    /**
     * 取消执行超时检测
     */
    private void cancelTimeoutDetection() {
        if (timeoutDisposable != null && !timeoutDisposable.isDisposed()) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    /**
     * 显示服务重启对话框
     *
     * @param userMessageInfo 用户输入的消息
     */
    private void showServiceRestartDialog(String userMessageInfo) {
        // Both buttons restore the message and open the settings page, so Cancel does not skip it.
        DialogUtil.getInstance().showConfirmDialog(5, context, "无障碍服务未正常运行，需要您手动关闭并再次打开服务", "前往重启", "取消", new DialogUtil.OnDialogClickListener() {
            @Override
            public void onConfirm() {
                // 用户确认，打开无障碍服务设置页面
                openAccessibilitySettings(context, userMessageInfo);
            }

            @Override
            public void onCancel() {
                openAccessibilitySettings(context, userMessageInfo);
            }
        });
    }

    /**
     * 打开无障碍服务设置页面
     *
     * @param context         上下文
     * @param userMessageInfo 用户输入的消息
     */
    public void openAccessibilitySettings(Context context, String userMessageInfo) {
        // 将用户输入的消息保存到输入框
        if (!TextUtils.isEmpty(userMessageInfo)) {
            // Puts the unsent text back so it can be sent again after the service is restarted.
            userMessageEt.setText(userMessageInfo);
        }
        // 将超时文案刷新到消息列表
        String message = "抱歉，发生了一些小意外，请重启无障碍服务后重试。 \uD83D\uDE23";
        addMessageAll(message, true, true, false, false, true, false, true);

        // 改变执行状态
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isRunningTask = false;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
        toggleActioningState(false);
        // 创建打开无障碍设置页面的Intent
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保从非Activity上下文也能启动

        context.startActivity(intent);
    }

    /**
     * 重启应用程序
     */
    private void restartApplication() {
        // 关闭所有Activity
        ActivityManager.getInstance().finishAllActivities();
        // 启动应用启动页面
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // 杀死当前进程
        System.exit(0);
    }

    @Override
    public void onShareChatSuccess(String shareUrl) {
        // An empty URL does nothing and shows no toast.
        if (!TextUtils.isEmpty(shareUrl)) {
            // 拼接分享文案
            String shareText = "点击链接查看和 AISelf 智能助手的对话：" + "\n" + shareUrl;
            // 调用系统分享
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }
    }

    @Override
    public void onShareChatFailed() {
        ToastUtil.toastUi("分享失败，请重试");
    }

    private void sendActionLogic(String userMessage) {

        // 判断权限是否开启
        if (!PermissionUtils.checkRunTaskPermission(context)) {
            DialogUtil.getInstance().showConfirmDialogApp(1, context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消", new DialogUtil.OnDialogClickListener() {
                @Override
                public void onConfirm() {
                    // 跳转到权限申请页面
                    PermissionActivity.launch(context);
                }

                @Override
                public void onCancel() {
                    XLog.e("取消了权限申请");
                }
            });
            return;
        }
        Session session;
        String sessionId;
        // 如果不是补充对话，创建新的会话，否则查询原会话
        if (isSupplement || isTaskImport) {
            // 根据sessionId 查询 Session
            session = NesunDbManager.getInstance().getById(Session.class, currentSessionId);
            if (session == null) {
                // 提示用户，会话数据异常
                ToastUtil.toastUi("查询对话数据异常");
                return;
            }
            sessionId = currentSessionId;
            // 补充对话不显示进度
            session.setShowProgress(false);
            // 判断是否为导入任务，如果是需要额外设置任务数据
            if (isTaskImport && !StringUtil.isBlack(taskImportJson)) {
                session.setImportTaskInfo(taskImportJson);
                session.setImportTaskIndex(taskImportIndex);
                session.setImportTask(true);
            }
        } else {
            session = new Session();
            session.setShowProgress(true);
            // 创建新的会话ID
            String prefix = "1";
            // Same shape as the box ID: "1" followed by 15 random digits.
            StringBuilder sessionIdBuilder = new StringBuilder(prefix);
            for (int i = 0; i < 15; i++) {
                sessionIdBuilder.append((int) (Math.random() * 10));
            }
            sessionId = sessionIdBuilder.toString();
        }

        // Set for new sessions as well, so a later supplement looks up this session.
        currentSessionId = sessionId;
        session.setSessionId(sessionId);

        // 播放发送提示音
        if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
            if (mediaPlayer != null) mediaPlayer.start();
        }
        hideInput();

        // 隐藏引导界面
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);
        if (!(isSupplement || isTaskImport)) {
            // 追加动作执行结果 - 设置为执行失败
            if (actionMessages != null && actionMessages.size() > 0 && !actionMessages.get(actionMessages.size() - 1).isSuccessAction()) {
                actionMessages.get(actionMessages.size() - 1).setFailAction(true);
            }
        }

        // 判断是否选择导入任务并处理
        if (isTaskImport && !StringUtil.isBlack(taskImportText.getText().toString())) {
            List<String> tips1 = new ArrayList<>();
            tips1.add(taskImportText.getText().toString());
            // 将提示内容设置为导入任务的文本
            addMessageAll(null, userMessage, true, tips1, null, 2, false, false, true, false, false, false, true, false);
        } else {
            // 刷新用户问题 UI
            addMessageAll(userMessage, false, false, true, false, false, false, true);
        }
        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        toggleActioningState(true);

        // 设置会话信息
        session.setBoxId(currentBoxId);
        session.setStepInfo("");
        session.setSessionInfo(userMessage);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunRetryTask(false);
        session.setRunImportTask(false);
        // 设置系统信息
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        // 设置包名
        session.setAppPackage(context.getPackageName());
        // 设置版本号
        session.setAppVersion("3.1.7");
        session.setOsVersion(Build.VERSION.RELEASE);
        // 获取屏幕宽度
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // 获取屏幕高度
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        session.setScreenWidth(screenWidth);
        session.setScreenHeight(screenHeight);

        // 保存到本地数据库
        // 先将所有待执行状态的会话都超时掉
        List<Session> sessions = NesunDbManager.getInstance().getSessions(SessionStatusEnum.SESSION_DEFAULT.getValue());
        // Every pending session is marked overtime before this one is saved. Because the sweep
        // runs first, the session written next ends up pending even if it was stored as pending
        // before. Afterwards it is the only pending one.
        sessions.forEach(s -> {
            s.setSessionStatus(SessionStatusEnum.SESSION_OVERTIME.getValue());
            NesunDbManager.getInstance().update(s);
        });
        // New sessions are inserted and reused ones are updated, matching how the session was
        // obtained above.
        if (!(isSupplement || isTaskImport)) {
            NesunDbManager.getInstance().insert(session);
        } else {
            NesunDbManager.getInstance().update(session);
        }

        // 清空已用应用
        linkedAppInfos.clear();
        if (playingMessageVoice) {
            TTSUtil.getInstance().stop();
            playingMessageVoice = false;
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        // 创建了一个异步任务，所以发送通知让服务去执行会话
        BusEvent event = new BusEvent(BusTypeEnum.TASK_CREATED.getValue());
        BusProvider.getBus().post(event);

        // 启动执行超时检测定时器
        startExecutionTimeoutDetection(session.getSessionId(), session.getSessionInfo());
        // 添加等待回复的占位消息
        addMessageAll("", false, false, false, false, false, false, false);

        taskImportText.setText("");
        taskImportLayout.setVisibility(View.GONE);
        // Import state is single-use and cleared after each send. isRunningTask stays true so
        // sendTextChat refuses further input.
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        isRunningTask = true;
    }

    /**
     * 发送文本问题
     */
    private void sendTextChat(String userMessage) {
        // 检查是否有任务正在执行
        if (isRunningTask) {
            ToastUtil.toastUi("当前正在回答...");
            return;
        }
        // This session is not written to the database. It is only passed to the presenter.
        Session session = new Session();
        session.setSessionId(currentSessionId);
        // 播放发送提示音
        if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
            if (mediaPlayer != null) mediaPlayer.start();
        }

        // 隐藏引导界面
        recyclerViewBotTips.setVisibility(View.GONE);
        linearLayoutBotTips3.setVisibility(View.GONE);
        actionRecyclerView.setVisibility(View.VISIBLE);
        scrollToBottomButton.setVisibility(View.GONE);

        // 刷新用户问题 UI
        addMessageAll(userMessage, false, false, true, false, false, false, true);

        session.setBoxId(currentBoxId);
        session.setStepInfo("");
        session.setSessionInfo(userMessage);
        session.setSessionStatus(SessionStatusEnum.SESSION_DEFAULT.getValue());
        session.setSessionStep(1);
        session.setSessionTime(new Date());
        session.setSummaryTask(false);
        session.setApiTask(false);
        session.setChooseTask(false);
        session.setSplitTask(false);
        session.setRunImportTask(false);
        session.setImportTask(false);
        session.setRunRetryTask(false);
        session.setOsType("Android");
        session.setDeviceId(DeviceIDUtil.getDeviceID(context));
        session.setModelId(currentModelType);
        session.setModelName("模型名称");

        addMessageAll(null, "", false, null, null, -1, false, false, false, false, false, false, false, false, -1, false);

        userMessageEt.setText("");
        sendButton.getShapeDrawableBuilder().setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
        toggleActioningState(true);

        // 关闭语音播放
        if (playingMessageVoice) {
            TTSUtil.getInstance().stop();
            actionMessages.get(playingVoicePosition).setPlayingVoice(false);
            actionAdapter.notifyItemChanged(playingVoicePosition);
        }

        // Routing by model type: 0 goes to aiSelfTask, 1 to medicalTask, and 3 or any other value,
        // including the initial 99, to chatTask.
        if (currentModelType == 0) {
            getP().aiSelfTask(session);
        } else if (currentModelType == 3) {
            getP().chatTask(session);
        } else if (currentModelType == 1) {
            getP().medicalTask(session);
        } else {
            getP().chatTask(session);
        }
    }


}
