package com.telvelia.agent.ui.fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatMessageAdapter;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.model.SessionModel;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.ui.PermissionActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.PermissionUtils;
import com.telvelia.agent.util.TTSUtil;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.widget.EmmTipDialog;
import com.google.gson.Gson;
import com.hjq.shape.view.ShapeImageView;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Chat screen that shows the message list and the suggestion chips, sends user input, and drives
 * the task execute, edit, cancel and retry actions attached to the newest message.
 */
public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {

    // 缓存 UI 数据
    private ChatStateViewModel stateViewModel;

    @BindView(R.id.sendButton)
    ShapeImageView sendButton;

    @BindView(R.id.actionRecyclerView)
    RecyclerView actionRecyclerView;

    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;

    @BindView(R.id.LinearLayoutScrollToBottom)
    LinearLayout LinearLayoutScrollToBottom;

    @BindView(R.id.userMessageEt)
    EditText userMessageEt;

    @BindView(R.id.linearLayout_bot_input)
    LinearLayout linearLayout_bot_input;

    @BindView(R.id.taskImportText)
    TextView taskImportText;

    @BindView(R.id.deleteButton)
    ImageButton deleteButton;

    @BindView(R.id.taskImportLayout)
    RelativeLayout taskImportLayout;

    private List<ChatMessage> actionMessages;

    private TextView.OnEditorActionListener editorActionListener;


    private ChatMessageAdapter actionAdapter;
    private TextWatcher textWatcher;
    private RecyclerView.AdapterDataObserver dataObserver;

    /**
     * 当前选择的智能聊天模型的类型
     */
    private int currentModelType = 99;
    /**
     * 当前的会话Id
     */
    private String currentBoxId;
    private String currentSessionId;
    private TipsAdapter tipsAdapter;

    //是否正在执行任务的
    private boolean isActioning = false;

    //是否正在导入修改任务
    private boolean isTaskImport = false;

    //显示正在修改任务
    private boolean isShowTaskImport = false;

    /**
     * -1 means the whole task list is re-added; any other value is the renumbered index of the
     * single task being edited.
     */
    private int taskImportIndex;//任务修改对象的索引，-1表示全部重新添加

    private String taskImportJson;

    private boolean playingMessageVoice = false;
    private int playingVoicePosition = -1;
    private long lastSendActionTime = 0L;

    private void initViews() {
        // 关键：初始化ViewModel并立即恢复数据
        stateViewModel = new ViewModelProvider(this).get(ChatStateViewModel.class);

        //消息列表
        actionMessages = stateViewModel.getMessageList();
        //当前查询的消息
        if(stateViewModel.currentBoxId != null){
            currentBoxId = stateViewModel.currentBoxId;
        }
        if(stateViewModel.currentSessionId != null){
            currentSessionId = stateViewModel.currentSessionId;
        }
        // 恢复用户输入内容
        if (stateViewModel.userInputDraft != null) {
            userMessageEt.setText(stateViewModel.userInputDraft); // 恢复输入框
        }
        //恢复执行状态
        if(stateViewModel.isActioning){
            toggleActioningState(true);
        }
        //当前选择的智能聊天模型的类型
        if(stateViewModel != null){
            currentModelType = stateViewModel.currentModelType;
        }

        // The adapter is built on the list returned by getMessageList, which is the same list used
        // for position lookups in the handlers below.
        actionAdapter = new ChatMessageAdapter(actionMessages, context);
        actionAdapter.setShowPlayBtn(true);
        tipsAdapter = new TipsAdapter(new ArrayList<>(), context);
        LinearLayoutManager horizontalTipsLayoutManager =
                new LinearLayoutManager(context,
                        RecyclerView.HORIZONTAL,
                        false);
        recyclerViewBotTips.setLayoutManager(horizontalTipsLayoutManager);
        recyclerViewBotTips.setAdapter(tipsAdapter);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(false);
        actionRecyclerView.setLayoutManager(layoutManager);

        // With no item animator, notifyItemChanged redraws in place, without the cross-fade that
        // makes frequent updates flicker.
        actionRecyclerView.setItemAnimator(null);



        // 初始化 UI 状态
        //初始化时，设置为禁用状态
        sendButton.getShapeDrawableBuilder()
                .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
        sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));


        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character, including whitespace, enables the send look. The keyboard send
                // action checks the trimmed text instead.
                if (s != null && s.length() > 0) {
                    sendButton.getShapeDrawableBuilder()
                            .setSolidGradientColors(context.getColor(R.color.green_96fbc4), context.getColor(R.color.yellow_f9f586)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(R.color.black));
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.getShapeDrawableBuilder()
                            .setSolidGradientColors(context.getColor(R.color.light_gray_f3), context.getColor(R.color.light_gray_f3)).intoBackground();
                    sendButton.setColorFilter(getResources().getColor(android.R.color.darker_gray));
                    deleteButton.setVisibility(View.GONE);
                }
            }
        };
        userMessageEt.addTextChangedListener(textWatcher);



        // 监听数据变化，调整消息列表的布局
        dataObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }
        };
        actionAdapter.registerAdapterDataObserver(dataObserver);




        actionRecyclerView.setAdapter(actionAdapter);
        actionAdapter.setOnMessageActionListener(new ChatMessageAdapter.OnMessageActionListener() {
            @Override
            public void onLikeMessage(int position) {
                // Positions come from the adapter callback and may be stale after list changes, so
                // each handler checks bounds first. The value 1 marks a like and 0 a dislike.
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    getP().updateLikeStatus(1,message,position);
                }
            }

            @Override
            public void onDislikeMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    getP().updateLikeStatus(0,message,position);
                }
            }

            @Override
            public void onCopyMessage(int position) {
                // 获取指定位置的消息
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    // 获取消息内容
                    String messageContent = message.getContent();
                    if (!TextUtils.isEmpty(messageContent)) {
                        // 复制到剪贴板
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("消息内容", messageContent);
                        clipboard.setPrimaryClip(clip);
                        ToastUtil.toastUi("已复制到剪贴板");
                    }
                }
            }

            @Override
            public void onShareMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    //查找到上一条用户消息
                    ChatMessage userMessage = null;
                    // Walks backwards to the nearest user message before the reply. If none
                    // exists, null is passed as the question.
                    int startIndex = position - 1;
                    while (startIndex >= 0){
                        ChatMessage replyMessage = actionMessages.get(startIndex);
                        if(replyMessage.isUser()){
                            userMessage = actionMessages.get(startIndex);
                            break;
                        }
                        startIndex--;
                    }
                    getP().chatShare(userMessage,message);
                }
            }

            @Override
            public void onRestartAction(int position) {
                // 重试时，获取上一条消息并重新发送
                if(position >= 0 && position < actionMessages.size()){
                    // -1 means no user message was found for this position.
                    int lastUserMessagePosition = findLastUserMessagePosition(position);
                    if (lastUserMessagePosition != -1) {
                        ChatMessage lastMessage = actionMessages.get(lastUserMessagePosition);
                        userMessageEt.setText(lastMessage.getContent());
                        userMessageEt.setSelection(userMessageEt.length());
                        // sendAction reads the input field, so the text must be set before the
                        // call.
                        sendAction();
                    } else {
                        ToastUtil.toastUi("未找到可重试的消息");
                    }
                }
            }

            @Override
            public void onEditUserMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    int lastUserMessagePosition = findLastUserMessagePosition(position);
                    if (lastUserMessagePosition != -1) {
                        ChatMessage lastMessage = actionMessages.get(lastUserMessagePosition);
                        userMessageEt.setText(lastMessage.getContent());
                        userMessageEt.setSelection(userMessageEt.length());
                    } else {
                        ToastUtil.toastUi("未找到可编辑的消息");
                    }
                }
            }

            @Override
            public void onUserCopyMessage(int position) {
                if(position >= 0 && position < actionMessages.size()){
                    ChatMessage message = actionMessages.get(position);
                    String messageContent = message.getContent();
                    if (!TextUtils.isEmpty(messageContent)) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("消息内容", messageContent);
                        clipboard.setPrimaryClip(clip);
                        ToastUtil.toastUi("已复制到剪贴板");
                    }
                }
            }

            @Override
            public void onUserEditMessage(int position) {
                // Editing is refused while the task import panel is shown or while an action is
                // still running.
                if(isShowTaskImport){
                    ToastUtil.toastUi("当前状态无法编辑");
                    return;
                }
                if(position >= 0 && position < actionMessages.size()){
                    if(isActioning){
                        ToastUtil.toastUi("正在执行，请稍等...");
                        return;
                    }
                    ChatMessage lastMessage = actionMessages.get(position);
                    userMessageEt.setText(lastMessage.getContent());
                    userMessageEt.setSelection(userMessageEt.length());
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onOptionSelected(int position, String optionText) {
                if(position >= 0 && position < actionMessages.size()){
                    //选项只有在最后一句才让选择
                    if(position != (actionMessages.size()-1)){
                        ToastUtil.toastUi("历史选项不支持重复执行");
                        return;
                    }
                    sendChoose(currentSessionId,optionText);
                }
            }

            @Override
            public void clickAppLink(SessionLinkedAppInfo linkedAppInfo) {
                String url = linkedAppInfo.getLinkedUrl();
                if(!TextUtils.isEmpty(url) && url.contains("http")){
                    // 1. 截取从 http 开始的链接，遇到空格则截断
                    String httpUrl = url.substring(url.indexOf("http"));
                    if(httpUrl.contains(" ")){
                        httpUrl = httpUrl.split(" ")[0];
                    }
                    Uri uri = Uri.parse(httpUrl);
                    // 2. 创建 Intent
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // 3. 启动 Activity
                    startActivity(intent);
                } else {
                    // Without an http link, the app is addressed by package name through this
                    // broadcast instead of a view intent.
                    Intent accessibilityIntent = new Intent("com.telvelia.agent." + "ACTION_TASK_CONTROL");
                    accessibilityIntent.putExtra("control_type", 7);
                    accessibilityIntent.putExtra("packageName", linkedAppInfo.getPackageName());
                    context.sendBroadcast(accessibilityIntent);
                }
            }

            @Override
            public void onTaskExecute(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                if(message.getTasks() != null && !message.getTasks().isEmpty()){
                    boolean isInput = false;
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            isInput = true;
                            break;
                        }
                    }
                    if(!isInput){
                        ToastUtil.toastUi("至少勾选一项任务");
                        return;
                    }
                    //一键执行
                    List<SessionModel.Tasks> selectTaskList = new ArrayList<>();
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            // Each checked task is copied into a new object so that renumbering
                            // and serialising never touch the tasks held by the message, which
                            // still back the checkbox list on screen.
                            SessionModel.Tasks modelTasks = new SessionModel.Tasks();
                            modelTasks.setTaskId(task.getTaskId());
                            modelTasks.setTaskIndex(task.getTaskIndex());
                            modelTasks.setTaskInfo(task.getTaskInfo());
                            modelTasks.setTaskType(task.getTaskType());
                            modelTasks.setTaskAppName(task.getTaskAppName());
                            modelTasks.setTaskPackageName(task.getTaskPackageName());
                            modelTasks.setTaskScene(task.getTaskScene());
                            modelTasks.setTaskSceneId(task.getTaskSceneId());
                            modelTasks.setTaskDate(task.getTaskDate());
                            modelTasks.setTaskTime(task.getTaskTime());
                            modelTasks.setCategory(task.getCategory());
                            modelTasks.setTaskDisable(task.isTaskDisable());
                            modelTasks.setTaskEdit(task.isTaskEdit());
                            modelTasks.setRestartApp(task.isRestartApp());
                            modelTasks.setAllowNext(task.isAllowNext());
                            selectTaskList.add(modelTasks);
                        }
                    }
                    // 按taskIndex升序排序
                    Collections.sort(selectTaskList, (t1, t2) -> Integer.compare(t1.getTaskIndex(), t2.getTaskIndex()));
                    // Indexes are renumbered to 0..n-1 after sorting, so gaps left by unchecked
                    // tasks disappear; for example, checked indexes 2, 5 and 7 become 0, 1 and 2.
                    // Only the copies change, so the message keeps its original indexes.
                    for(int i=0;i<selectTaskList.size();i++){
                        selectTaskList.get(i).setTaskIndex(i);
                    }
                    startImportTask(currentSessionId, selectTaskList);
                }


            }

            @Override
            public void onTaskEdit(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                //选项已禁用也不友好处理
                if(actionMessages != null && !actionMessages.isEmpty()
                        && actionMessages.get(position).isDisableOptionsBtn()){
                    ToastUtil.toastUi("请发起新对话");
                    return;
                }
                if(message.getTasks() != null && !message.getTasks().isEmpty()){
                    boolean isInput = false;
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            isInput = true;
                            break;
                        }
                    }
                    if(!isInput){
                        ToastUtil.toastUi("至少勾选一项任务");
                        return;
                    }
                    //修改任务
                    List<SessionModel.Tasks> tempTaskList = new ArrayList<>();
                    for(SessionModel.Tasks task : message.getTasks()){
                        if(!task.isTaskDisable()){
                            SessionModel.Tasks modelTasks = new SessionModel.Tasks();
                            modelTasks.setTaskId(task.getTaskId());
                            modelTasks.setTaskIndex(task.getTaskIndex());
                            modelTasks.setTaskInfo(task.getTaskInfo());
                            modelTasks.setTaskType(task.getTaskType());
                            modelTasks.setTaskAppName(task.getTaskAppName());
                            modelTasks.setTaskPackageName(task.getTaskPackageName());
                            modelTasks.setTaskScene(task.getTaskScene());
                            modelTasks.setTaskSceneId(task.getTaskSceneId());
                            modelTasks.setTaskDate(task.getTaskDate());
                            modelTasks.setTaskTime(task.getTaskTime());
                            modelTasks.setCategory(task.getCategory());
                            modelTasks.setTaskDisable(task.isTaskDisable());
                            modelTasks.setTaskEdit(task.isTaskEdit());
                            modelTasks.setRestartApp(task.isRestartApp());
                            modelTasks.setAllowNext(task.isAllowNext());
                            tempTaskList.add(modelTasks);
                        }
                    }
                    // 按taskIndex升序排序
                    Collections.sort(tempTaskList, (t1, t2) -> Integer.compare(t1.getTaskIndex(), t2.getTaskIndex()));
                    String taskExecuteText = "";
                    SessionModel.Tasks editTask = null;
                    // If several tasks are flagged for editing, the last one in sorted order wins,
                    // and only that task is shown and prefilled.
                    for(int i=0;i<tempTaskList.size();i++){
                        tempTaskList.get(i).setTaskIndex(i);
                        if(tempTaskList.get(i).isTaskEdit()){
                            editTask = tempTaskList.get(i);
                        }
                    }
                    StringBuilder taskExecuteTextBuilder = new StringBuilder();
                    if(editTask != null){
                        taskExecuteTextBuilder.append("1. ").append(editTask.getTaskInfo());
                    } else {
                        for(int i=0;i<tempTaskList.size();i++){
                            SessionModel.Tasks reTask = tempTaskList.get(i);
                            // A newline goes between entries only, never after the last one; for
                            // example, tasks "A" and "B" give "1. A\n2. B".
                            if(i == tempTaskList.size() - 1){
                                taskExecuteTextBuilder.append(i+1).append(". ").append(reTask.getTaskInfo());
                            }else {
                                taskExecuteTextBuilder.append(i+1).append(". ").append(reTask.getTaskInfo()).append("\n");
                            }
                        }
                    }
                    taskExecuteText = taskExecuteTextBuilder.toString();

                    // Edit mode shows the input bar and the import panel, and it detaches the
                    // scroll-to-bottom button from the parent's bottom edge.
                    isShowTaskImport = false;
                    linearLayout_bot_input.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                    layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
                    taskImportLayout.setVisibility(View.VISIBLE);
                    taskImportText.setText(taskExecuteText);
                    // With no task flagged for editing, the field is cleared and -1 tells the
                    // sender to re-add the whole list.
                    userMessageEt.setHint("请输入您的改动需求！");
                    if(editTask != null){
                        userMessageEt.setText(editTask.getTaskInfo());
                        userMessageEt.setSelection(userMessageEt.length());
                        // taskImportIndex is the renumbered index of the edited task, not its
                        // original index, so it matches the positions in taskImportJson.
                        taskImportIndex = editTask.getTaskIndex();
                    }else {
                        userMessageEt.setText("");
                        taskImportIndex = -1;
                    }
                    mHandler.sendEmptyMessage(1);
                    isTaskImport = true;
                    // Holds the renumbered, checked-only list; it is cleared to null together with
                    // isTaskImport when the recommendation is cancelled.
                    taskImportJson = new Gson().toJson(tempTaskList).toString();
                }
            }

            @Override
            public void onTaskCancel(int position, ChatMessage message) {
                //确认取消推荐任务
                EmmTipDialog emmTipDialog = new EmmTipDialog(context, "是否取消推荐任务？", "确认", "取消", new EmmTipDialog.EmmTipListener() {
                    @Override
                    public void onConfirm() {
                        //取消推荐任务，恢复输入状态
                        taskImportText.setText("");
                        isShowTaskImport = false;
                        linearLayout_bot_input.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) LinearLayoutScrollToBottom.getLayoutParams();
                        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        LinearLayoutScrollToBottom.setLayoutParams(layoutParams);
                        taskImportLayout.setVisibility(View.GONE);
                        userMessageEt.setText("");
                        // Model types without their own text, including the default 99, fall back
                        // to the general instruction hint.
                        if(currentModelType == 0){
                            userMessageEt.setHint("您好，请开始和我对话吧！");
                        } else if(currentModelType == 1){
                            userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
                        } else if(currentModelType == 3){
                            userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
                        } else if(currentModelType == 99){
                            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                        } else {
                            userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                        }

                        isTaskImport = false;
                        taskImportJson = null;
                        taskImportIndex = -1;
                        // Marking the message with disabled options makes later edit and toggle
                        // attempts on it stop at the isDisableOptionsBtn checks.
                        message.setDisableOptionsBtn(true);
                        message.setSuccessAction(true);
                        actionAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                // Touching outside keeps the dialog open, but the back key still closes it through
                // setCancelable(true).
                emmTipDialog.setCanceledOnTouchOutside(false);
                emmTipDialog.setCancelable(true);
                emmTipDialog.show();
            }

            @Override
            public void onTaskRetry(int position, ChatMessage message) {
                //不是最后一条不友好处理
                if(actionMessages == null || actionMessages.isEmpty()
                        || (position == actionMessages.size()-1)){

                } else {
                    ToastUtil.toastUi("对话已失效");
                    return;
                }

                // Without permission, only the settings dialog is shown. The retry does not run
                // and has to be triggered again.
                if(!PermissionUtils.checkRunTaskPermission(context)){
                    //启动
                    DialogUtil.getInstance().showConfirmDialogApp(1,context, "为保证正常使用爱原生智能体功能，请先开启应用所需权限~", "开启权限", "取消",  new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onConfirm() {
                            PermissionActivity.launch(context);
                        }

                        @Override
                        public void onCancel() {
                            XLog.e("取消了权限申请");
                        }
                    });
                } else {
                    //判断sessionId是否存在
                    if(TextUtils.isEmpty(currentSessionId)){
                        ToastUtil.toastUi("对话已失效");
                        return;
                    }
                    // The session must exist locally before a retry is started; a missing row
                    // aborts it.
                    Session session = NesunDbManager.getInstance().getById(Session.class, currentSessionId);
                    if(session == null){
                        ToastUtil.toastUi("查询对话数据异常");
                        return;
                    }
                    long nowTime = System.currentTimeMillis();
                    //短时间内连续发送消息
                    if((nowTime - lastSendActionTime) < 5000){
                        ToastUtil.toastUi("发送消息过于频繁");
                        return;
                    } else {
                        lastSendActionTime = System.currentTimeMillis();
                    }
                    //隐藏选项
                    message.setShowOptions(false);
                    actionAdapter.notifyItemChanged(position);
                    //重试任务
                    startRetryTask(currentSessionId);
                }
            }

            @Override
            public void onTaskToggle(int position, SessionModel.Tasks task) {
                // Toggling is allowed only on the last message. A null or empty list falls through
                // to the later checks.
                if(actionMessages != null && !actionMessages.isEmpty()
                        && (position != actionMessages.size()-1)){
                    return;
                }
                // While a task edit is pending, the checked set is frozen, because taskImportJson
                // was built from it.
                if(isTaskImport){
                    if(task.isTaskDisable()){
                        ToastUtil.toastUi("正在修改任务，无法启用");
                    }else {
                        ToastUtil.toastUi("正在修改任务，无法禁用");
                    }
                    return;
                }

                //选项已禁用时不可更改
                if(actionMessages != null && !actionMessages.isEmpty()){
                    if(actionMessages.get(position).isDisableOptionsBtn()){
                        return;
                    }
                }

                task.setTaskDisable(!task.isTaskDisable());
                actionAdapter.notifyItemChanged(position);
            }

            @Override
            public void playMessageVoice(ChatMessage chatMessage, int position) {
                // A second tap on the message that is already playing switches between pause and
                // resume. Any other message is handed to mHandler as message 21, with the position
                // as obj.
                if(playingMessageVoice && playingVoicePosition == position){
                    if(chatMessage.isPlayingVoice()){
                        TTSUtil.getInstance().pause();
                        chatMessage.setPlayingVoice(false);
                    } else {
                        TTSUtil.getInstance().resume();
                        chatMessage.setPlayingVoice(true);
                    }
                    actionAdapter.notifyItemChanged(position);
                } else {
                    Message message = new Message();
                    message.what = 21;
                    message.obj = position;
                    mHandler.sendMessage(message);
                }
            }
        });

        // 列表布局完成后调整布局管理器
        actionRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                adjustLayoutManager(actionRecyclerView, layoutManager);
            }
        });




        editorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // 处理键盘发送事件
                if(!TextUtils.isEmpty(userMessageEt.getText().toString().trim())){
                    sendAction(); // 触发与点击发送按钮相同的逻辑
                }
                // The send action is consumed even when the input is blank, so the keyboard never
                // applies its own default action.
                return true; // 返回true表示已处理事件
            }
            return false; // 其他动作不处理
        };

        // 绑定事件监听器
        userMessageEt.setOnEditorActionListener(editorActionListener);

    }

}
