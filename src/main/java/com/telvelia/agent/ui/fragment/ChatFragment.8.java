package com.telvelia.agent.ui.fragment;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.telvelia.agent.R;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.UserTaskStatusModel;
import com.telvelia.agent.present.BotChatPresenter;
import com.telvelia.agent.ui.InternalBetaApplyActivity;
import com.telvelia.agent.ui.iview.IBotChatView;
import com.telvelia.agent.ui.viewmodel.ChatStateViewModel;
import com.telvelia.agent.util.AssistantUtil;
import com.telvelia.agent.util.DialogUtil;
import com.telvelia.agent.util.ToastUtil;
import com.nesun.xdroidmvp.cache.MMKVCache;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XFragment;
import java.util.List;

public class ChatFragment extends XFragment<BotChatPresenter> implements IBotChatView {

    @BindView(R.id.recyclerViewBotTips)
    RecyclerView recyclerViewBotTips;
    @BindView(R.id.userMessageEt)
    EditText userMessageEt;
    private ChatStateViewModel stateViewModel;
    /**
     * 99 is the agent mode. In that mode, sends go to sendActionLogic instead of sendTextChat.
     */
    private int currentModelType = 99; // 默认模型ID
    private boolean isRunningTask = false;
    private boolean isSupplement=false,isTaskImport=false;
    private String taskImportJson;
    private int taskImportIndex;
    private List<ChatMessage> actionMessages;
    private String cachedMessage = "";

    @Override
    public void getUserTaskStatusSuccess(UserTaskStatusModel data) {
        if (data != null && data.getData() != null) {
            int level = data.getData().getUserLevel();
            int applyStatus = data.getData().getApplyStatus();
            int remainQty = data.getData().getRemainQty();

            // A level of 0 or more only needs remaining quota. A negative level without quota goes
            // by applyStatus: -1 shows the beta dialog, 0 opens the apply page, and any other
            // value gets the quota toast.
            if (level > -1) {
                if (remainQty <= 0) {
                    ToastUtil.toastUi("今日额度已用完，请明日再试");
                } else {
                   //发送消息
                    if (currentModelType == 99) {
                        // The text saved before the status request is sent. Type 99 takes the
                        // action path; every other model uses text chat.
                        sendActionLogic(cachedMessage);
                    } else {
                        sendTextChat(cachedMessage);
                    }
                }
            } else {
                if (remainQty > 0) {
                    if (currentModelType == 99) {
                        sendActionLogic(cachedMessage);
                    } else {
                        sendTextChat(cachedMessage);
                    }
                } else {
                    if (applyStatus == -1) {
                        showBetaDialog();
                    } else if (applyStatus == 0){
                        InternalBetaApplyActivity.launch(context);
                    }else {
                        ToastUtil.toastUi("今日额度已用完，请明日再试");
                    }
                }
            }

        } else {
            ToastUtil.toastUi("发送失败，请重试");
        }
    }

    private void showBetaDialog() {
        String title = "        AISelf 手机智能体目前属于产品公测阶段，如果您想继续体验，请申请成为AISelf 产品体验官。\n" +
                "        感谢您愿意参与 AISelf 测试，帮助我们发现问题，优化产品，为我们提出宝贵意见。";
        DialogUtil.getInstance().showConfirmDialogApp(99, context, title, "温馨提示", "申请成为 AISelf 产品体验官", new DialogUtil.OnDialogClickListener() {
            @Override
            public void onConfirm() {

            }

            @Override
            public void onCancel() {
                // 跳转到申请页面
                InternalBetaApplyActivity.launch(context);
            }
        });
    }

    @Override
    public void getUserTaskStatusFailed() {
        ToastUtil.toastUi("发送失败，请重试");
    }

    private void cancelTextSession() {
        // The flag is set before the same cleanup an interrupt performs runs.
        getP().setTextTaskCancelled(true);
        onTextSessionInterrupt();
    }

    @Override
    public void onTextSessionStart() {
        // 会话开始，重置任务状态
        getP().setTextTaskCancelled(false);
        isSupplement = false;
        isTaskImport = false;
        taskImportJson = null;
        taskImportIndex = -1;
        toggleActioningState(true);
        isRunningTask = true;
        AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
    }

    @Override
    public void onTextSessionStream(int tp,String data) {
        // Stream callbacks are posted to the UI thread, since every case touches views.
        context.runOnUiThread(() -> {
            switch (tp) {
                case 2:
                    // 追加流式内容
                    addMessageAll(null, data, false, null, null, -1, true, true, false, false, false, false, false, true, -1, false);
                    break;
                case 3:
                    // 会话结束
                    addMessageAll(null, "", false, null, null, -1, true, true, false, true, false, false, true, true, -1, true);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
                        // Plays the last message, the one just completed. Voice is on unless
                        // "isVoice" was stored as false.
                        playSuccessMessageVoice(actionMessages.size() - 1);
                    }
                    break;
                case 4:
                    // 响应异常
                    String errorMessage = TextUtils.isEmpty(data) ? "响应异常 😣" : data + "😣";
                    addMessageAll(null, errorMessage, false, null, null, -1, true, true, false, false, true, false, true, true, -1, false);
                    isSupplement = false;
                    isTaskImport = false;
                    taskImportJson = null;
                    taskImportIndex = -1;
                    toggleActioningState(false);
                    isRunningTask = false;
                    AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                    // On an error, the task is marked cancelled just as on a user cancel, and no
                    // voice is played.
                    getP().setTextTaskCancelled(true);
                    break;
                case 1:
                    // Type 1 adds an empty bot message that later type 2 chunks append to.
                    addMessageAll(null, "", false, null, null, -1, true, false, false, false, false, false, false, false, -1, false);
                    break;
            }
        });
    }

    @Override
    public void onTextSessionInterrupt() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean shouldMerge = false;
                if (actionMessages != null && !actionMessages.isEmpty()) {
                    ChatMessage lastMsg = actionMessages.get(actionMessages.size() - 1);
                    boolean isEmpty =  TextUtils.isEmpty(lastMsg.getContent());
                    // The cancel note is appended as a new message only when the last message is a
                    // user message with content. An empty user message or a bot message gets the
                    // note merged into it. An empty list also appends a new message.
                    shouldMerge =  lastMsg.isUser() ? isEmpty :true;
                }
                addMessageAll(null, "   (用户取消)", false, null, null, -1, shouldMerge, true, false, true, false, false, true, true, -1, true);
                isSupplement = false;
                isTaskImport = false;
                taskImportJson = null;
                taskImportIndex = -1;
                toggleActioningState(false);
                isRunningTask = false;
                AssistantUtil.getInstance().setBotChatRunningTask(isRunningTask);
                if (MMKVCache.getInstance().getBoolean("isVoice", true)) {
                    playSuccessMessageVoice(actionMessages.size() - 1);
                }
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.bot_fragment_chat;
    }

    @Override
    public void onUploadHistorySuccess() {

    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    /**
     * Items have the form icon{code}_model{type}_{content}. selectedPosition uses -1, the same
     * value as RecyclerView.NO_POSITION.
     */
    private class TipsAdapter extends RecyclerView.Adapter<TipsAdapter.ViewHolder> {
        private List<String> mList;
        private Context mContext;
        // 未选中时图标的颜色数组
        private int[] colorResIds={
                R.color.cyan_14c8cc,
                R.color.ego_app_blue,
                R.color.ego_app_red,
                R.color.ego_app_purple,
                R.color.ego_app_orange};
        private int selectedPosition = -1;

        public TipsAdapter(List<String> list, Context context) {
            this.mList = list;
            this.mContext = context;
        }

        public void setNewData(List<String> list) {
            this.mList = list;
            refreshSelection();
            
            // 刷新数据后滚动到选中项，确保可见性
            if (selectedPosition != RecyclerView.NO_POSITION && recyclerViewBotTips != null) {
                recyclerViewBotTips.post(() -> {
                    recyclerViewBotTips.scrollToPosition(selectedPosition);
                });
            }
        }

        /**
         * 刷新选中状态，仅根据 modelType 决定选中项
         */
        public void refreshSelection() {
            // Starts from no selection, so a failed parse leaves nothing selected.
            selectedPosition = RecyclerView.NO_POSITION;

            // 1. 尝试从 mList 第一项解析默认模型ID（仅在模型为默认值 99 时）
            if (currentModelType == 99 && mList != null && !mList.isEmpty()) {
                try {
                    String firstItem = mList.get(0);
                    int firstUnderline = firstItem.indexOf('_');
                    int secondUnderline = firstItem.indexOf('_', firstUnderline + 1);

                    // Reads the second underscore-delimited segment of the first item, e.g.
                    // "icon1_model1_text" gives "model1" and type 1. This overwrites the default
                    // 99, so from here on the first tip's model is the current one.
                    if (firstUnderline > 0 && secondUnderline > firstUnderline) {
                        String modelStr = firstItem.substring(firstUnderline + 1, secondUnderline);
                        if (modelStr.startsWith("model")) {
                            String val = modelStr.replace("model", "");
                            currentModelType = Integer.parseInt(val);
                            selectedPosition = 0; // 默认选中第一个
                        }
                    }
                } catch (Exception e) {
                    XLog.e("解析默认模型ID失败");
                }
            }

            // 2. 如果模型不是 99，查找列表中对应的项
            //    匹配逻辑：列表项包含 "modelX"
            if (currentModelType != 99 && mList != null) {
                for (int i = 0; i < mList.size(); i++) {
                    String item = mList.get(i);
                    // This is a substring match, so type 1 also matches an item holding "model12".
                    // The first item in list order wins. If nothing matches, the selection stays
                    // NO_POSITION.
                    if (item.contains("model" + currentModelType)) {
                        selectedPosition = i;
                        break;
                    }
                }
            }

            //3. 更改编辑框内的提示文本
            if(currentModelType == 0){
                userMessageEt.setHint("您好，请开始和我对话吧！");
            }else if(currentModelType == 1){
                //AI 医生
                userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
            }else if(currentModelType == 3){
                //AI 法务
                userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
            }else if(currentModelType == 99){
                //AI Agent
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            }
            else {
                userMessageEt.setHint("您好，请尽量告诉我完整指令！");
            }

            // The scroll is posted so it runs after the rebind and layout triggered here.
            notifyDataSetChanged();

            if (selectedPosition != RecyclerView.NO_POSITION && recyclerViewBotTips != null) {
                recyclerViewBotTips.post(() -> {
                    recyclerViewBotTips.scrollToPosition(selectedPosition);
                });
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_bot_tip, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String content = mList.get(position);
            int tempModelType = 99;
            String displayContent = content;
            int iconRes = R.drawable.ego_icon_task_99; // 默认值

            try {
                // 检查是否是新格式 (icon...)
                if(content.startsWith("icon")) {
                    // 格式: icon{code}_model{type}_{content}
                    // 例如: icon1_model1_内容
                    int firstUnderline = content.indexOf('_');
                    int secondUnderline = content.indexOf('_', firstUnderline + 1);
                    
                    // 前缀不完整时按原文显示，使用默认图标和模型
                    if (firstUnderline > 4) {
                        // 1. 解析图标
                        String iconStr = content.substring(4, firstUnderline); // 提取 "1" 或 "100"
                        try {
                            int iconNum = Integer.parseInt(iconStr);
                            String resName = "ego_icon_task_" + iconNum;
                            // Icons are looked up by name, e.g. code 100 gives ego_icon_task_100.
                            // A result of 0 means no such drawable, and the default icon is kept.
                            int resId = mContext.getResources().getIdentifier(resName, "drawable", mContext.getPackageName());
                            if (resId != 0) {
                                iconRes = resId;
                            }
                        } catch (NumberFormatException e) {
                            XLog.e("解析图标编号失败: " + iconStr);
                        }

                        // 2. 解析模型和内容
                        if (secondUnderline > firstUnderline) {
                            String modelStr = content.substring(firstUnderline + 1, secondUnderline);
                            if(modelStr.startsWith("model")) {
                                String val = modelStr.replace("model", "");
                                try {
                                    tempModelType = Integer.parseInt(val);
                                } catch (NumberFormatException e) {
                                    tempModelType = 99;
                                }
                            }
                            // The text after the second underscore is shown even when the segment
                            // does not start with "model"; in that case the model stays 99.
                            displayContent = content.substring(secondUnderline + 1);
                        } else {
                            // 缺少模型段时，取第一个下划线后的所有内容作为文本，并使用默认图标
                            iconRes = R.drawable.ego_icon_task_99;
                            displayContent = content.substring(firstUnderline + 1);
                        }
                    }
                }

            } catch (Exception e) {
                XLog.e("解析提示数据失败: " + content);
            }
            final int modelTypeForClick = tempModelType;

            holder.tvTitle.setText(displayContent);
            holder.ivIcon.setImageResource(iconRes);
            // finalIsSelect is captured at bind time. It stays correct because both the old and
            // the new selection are rebound on every click.
            boolean isSelect = (position == selectedPosition);

            if (isSelect) {
                // 选中状态
                holder.llRoot.setBackgroundResource(R.drawable.chat_suggestion_bg7);
                // A selected item always shows ego_icon_task_100, whatever icon its code named.
                holder.ivIcon.setImageResource(R.drawable.ego_icon_task_100); // 选中图标
                holder.ivIcon.setColorFilter(mContext.getColor(R.color.ego_app_green));
                holder.tvTitle.setTextColor(mContext.getColor(R.color.ego_app_green));
            } else {
                // 未选中状态
                holder.llRoot.setBackgroundResource(R.drawable.mscan_button_ripple26);
                // 按位置循环取图标颜色
                int index = position % colorResIds.length;
                if (index < 0) index = 0;
                int color = colorResIds[index];
                holder.ivIcon.setColorFilter(mContext.getColor(color));

                holder.tvTitle.setTextColor(mContext.getColor(R.color.black));
            }

            final boolean finalIsSelect = isSelect;
            holder.itemView.setOnClickListener(v -> {
                int oldPos = selectedPosition;

                if (finalIsSelect) {
                    //点击当前已选中的项，不做任何操作
                    return;
                } else {
                    // Uses the holder's current position, since the bound position can shift after
                    // inserts or removals.
                    selectedPosition = holder.getBindingAdapterPosition();
                    currentModelType = modelTypeForClick;
                }

                XLog.e("当前选中的模型类型："+currentModelType);

                //更改编辑框内的提示文本
                if(currentModelType == 0){
                    userMessageEt.setHint("您好，请开始和我对话吧！");
                }else if(currentModelType == 1){
                    //AI 医生
                    userMessageEt.setHint("您好，有任何医疗健康问题请咨询我吧！");
                }else if(currentModelType == 3){
                    //AI 法务
                    userMessageEt.setHint("您好，有任何法律相关问题请咨询我吧！");
                }else if(currentModelType == 99){
                    //AI Agent
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                }else {
                    userMessageEt.setHint("您好，请尽量告诉我完整指令！");
                }

                if(stateViewModel!=null) {
                    // Mirrors the choice into the shared state, when present.
                    stateViewModel.currentModelType = currentModelType;
                }

                //刷新旧选中项和新选中项
                if (oldPos != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldPos);
                }
                notifyItemChanged(holder.getBindingAdapterPosition());
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as empty.
            return mList == null ? 0 : mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivIcon;
            TextView tvTitle;
            LinearLayout llRoot;

            public ViewHolder(View itemView) {
                super(itemView);
                ivIcon = itemView.findViewById(R.id.iv_icon);
                tvTitle = itemView.findViewById(R.id.tv_title);
                llRoot = itemView.findViewById(R.id.ll_root);
            }
        }
    }
}
