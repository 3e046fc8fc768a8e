/*
 * Binds a chat message list to RecyclerView rows, with one layout for user messages and another
 * for assistant messages. The caller owns the list. The adapter reads it by position on each bind
 * and each click, so the list must change in step with the adapter's notify calls. Each bind
 * rebuilds the row's options container from the message's options type, tasks and linked apps.
 * Every click goes through act() to the one OnMessageActionListener, with the row's current
 * position. An assistant message with no text yet gets a pulsing placeholder, and its animator is
 * tracked so cancelAllAnimations can stop it.
 */
package com.telvelia.agent.adapter;

import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvelia.agent.R;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.SessionLinkedAppInfo;
import com.telvelia.agent.model.SessionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天消息列表：用户消息和助手消息。助手消息按 optionsType 显示选项：2 推荐任务（勾选、执行、修改、取消），
 * 3 任务执行列表（重试），4 未生成任务的提示（重试），其他为可点选的选项。
 */
public class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.ViewHolder> {
    private static final int TYPE_USER = 1;
    private static final int TYPE_BOT = 2;
    private final List<ChatMessage> messages;
    private final Context context;
    /**
     * Holds each running placeholder pulse: startWaiting adds it and stopWaiting removes it, so
     * cancelAllAnimations can reach pulses on rows that are still showing.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Applies to every assistant row at its next bind; setting it does not rebind rows already on
     * screen.
     */
    private boolean showPlayBtn;
    /**
     * May be null; act() then drops the clicks it routes.
     */
    private OnMessageActionListener listener;

    public interface OnMessageActionListener {
        void onLikeMessage(int position);

        void onDislikeMessage(int position);

        void onCopyMessage(int position);

        void onShareMessage(int position);

        void onRestartAction(int position);

        void onEditUserMessage(int position);

        void onUserCopyMessage(int position);

        void onUserEditMessage(int position);

        void onOptionSelected(int position, String optionText);

        void clickAppLink(SessionLinkedAppInfo linkedAppInfo);

        void onTaskExecute(int position, ChatMessage message);

        void onTaskEdit(int position, ChatMessage message);

        void onTaskCancel(int position, ChatMessage message);

        void onTaskRetry(int position, ChatMessage message);

        void onTaskToggle(int position, SessionModel.Tasks task);

        void playMessageVoice(ChatMessage chatMessage, int position);
    }

    public ChatMessageAdapter(List<ChatMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;
    }

    public void setShowPlayBtn(boolean showPlayBtn) {
        this.showPlayBtn = showPlayBtn;
    }

    public void setOnMessageActionListener(OnMessageActionListener listener) {
        this.listener = listener;
    }

    /** 停止所有"思考中"动画 */
    public void cancelAllAnimations() {
        // Holders keep their own reference to the cancelled pulse, and a row's text stays at
        // whatever alpha it had reached until its next bind calls stopWaiting.
        for (ValueAnimator animator : animators) animator.cancel();
        animators.clear();
    }

    @Override
    public int getItemViewType(int position) {
        // User and assistant rows use different layouts, so a recycled holder only ever gets
        // messages of its own kind.
        return messages.get(position).isUser() ? TYPE_USER : TYPE_BOT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_USER ? R.layout.item_chat_message_user : R.layout.item_chat_message_bot;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatMessage message = messages.get(position);
        // A recycled holder may still carry a pulse and option views from another message, so both
        // are cleared before anything is bound.
        holder.stopWaiting();
        holder.options.removeAllViews();
        if (message.isUser()) {
            holder.content.setText(message.getContent());
            // User rows only wire copy and edit; their options are added as plain grey text with
            // no click handling.
            holder.copy.setOnClickListener(v -> act(holder, p -> listener.onUserCopyMessage(p)));
            holder.edit.setOnClickListener(v -> act(holder, p -> listener.onUserEditMessage(p)));
            if (message.isShowOptions()) {
                for (String option : message.getOptions()) holder.options.addView(text(option, R.color.black_66));
            }
            // Returning here keeps user rows clear of the assistant-only name, actions, linked
            // apps and play button.
            return;
        }
        // Without an assistant name the label comes from the model id; ids 0, 1 and 3 have their
        // own labels, and any other id, such as 2, gets the default one.
        holder.name.setText(TextUtils.isEmpty(message.getAssistantName()) ? modelName(message.getModelId()) : message.getAssistantName());
        // The pulse shows only when there is neither text nor options; a message with options but
        // no text shows empty content without the pulse.
        if (TextUtils.isEmpty(message.getContent()) && !message.isShowOptions()) {
            holder.content.setText("…");
            holder.startWaiting();
        } else {
            holder.content.setText(message.getContent());
        }
        // Linked apps are appended after the options, into the same container.
        if (message.isShowOptions()) bindOptions(holder, message);
        bindLinkedApps(holder, message);
        // A message counts as finished when its event code is a chat or session stream finish, or
        // when it is marked as a successful or failed action.
        boolean finished = message.getEventType() == BusTypeEnum.CHAT_STREAM_FINISH.getValue()
                || message.getEventType() == BusTypeEnum.SESSION_STREAM_FINISH.getValue()
                || message.isSuccessAction() || message.isFailAction();
        boolean hasText = !TextUtils.isEmpty(message.getContent());
        // A finished reply with empty text hides the copy, like and share row, but its stop line
        // still shows unless the message disables it.
        holder.actions.setVisibility(finished && hasText ? View.VISIBLE : View.GONE);
        holder.stopLine.setVisibility(finished && !message.isDisableShowStopLine() ? View.VISIBLE : View.GONE);
        holder.like.setSelected(message.isLike());
        holder.dislike.setSelected(message.isDislike());
        holder.play.setVisibility(showPlayBtn ? View.VISIBLE : View.GONE);
        holder.play.setText(message.isPlayingVoice() ? R.string.voice_pause : R.string.voice_play);
        holder.retry.setVisibility(message.isFailAction() ? View.VISIBLE : View.GONE);
        holder.edit.setVisibility(message.isFailAction() ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind because holders are reused. Each one resolves the
        // position when clicked, so rows inserted above cannot send a click to the wrong message.
        holder.like.setOnClickListener(v -> act(holder, p -> listener.onLikeMessage(p)));
        holder.dislike.setOnClickListener(v -> act(holder, p -> listener.onDislikeMessage(p)));
        holder.copy.setOnClickListener(v -> act(holder, p -> listener.onCopyMessage(p)));
        holder.share.setOnClickListener(v -> act(holder, p -> listener.onShareMessage(p)));
        holder.retry.setOnClickListener(v -> act(holder, p -> listener.onRestartAction(p)));
        holder.edit.setOnClickListener(v -> act(holder, p -> listener.onEditUserMessage(p)));
        // The message is looked up at click time by the current position, not taken from the bind.
        holder.play.setOnClickListener(v -> act(holder, p -> listener.playMessageVoice(messages.get(p), p)));
    }

    /**
     * Type 4 shows the no-task tip and a retry button. Types 2 and 3 list the tasks only when
     * there are some. Every other case, including type 2 or 3 with null or empty tasks, turns each
     * plain option into a clickable button.
     */
    private void bindOptions(ViewHolder holder, ChatMessage message) {
        int type = message.getOptionsType();
        List<SessionModel.Tasks> tasks = message.getTasks();
        if (type == 4) {
            holder.options.addView(text(message.getTaskNullTip(), R.color.black_66));
            holder.options.addView(button(R.string.task_retry, p -> listener.onTaskRetry(p, messages.get(p)), holder));
        } else if ((type == 2 || type == 3) && tasks != null && !tasks.isEmpty()) {
            for (SessionModel.Tasks task : tasks) {
                if (type == 2) {
                    CheckBox box = new CheckBox(context);
                    box.setText(task.getTaskInfo());
                    // A checkbox is ticked when its task is not disabled. The task object captured
                    // here is passed to onTaskToggle, so the listener must update that task itself
                    // before a rebind shows the new state.
                    box.setChecked(!task.isTaskDisable());
                    box.setEnabled(!message.isDisableOptionsBtn());
                    box.setOnClickListener(v -> act(holder, p -> listener.onTaskToggle(p, task)));
                    holder.options.addView(box);
                } else {
                    // The index is zero-based, so taskIndex 0 is shown as "1. " followed by the
                    // task info.
                    holder.options.addView(text((task.getTaskIndex() + 1) + ". " + task.getTaskInfo(), R.color.black_33));
                }
            }
            // With option buttons disabled the tasks stay listed, and the checkboxes are greyed
            // out, but no execute, edit, cancel or retry buttons are added.
            if (message.isDisableOptionsBtn()) return;
            if (type == 2) {
                holder.options.addView(button(R.string.task_execute, p -> listener.onTaskExecute(p, messages.get(p)), holder));
                holder.options.addView(button(R.string.task_edit, p -> listener.onTaskEdit(p, messages.get(p)), holder));
                holder.options.addView(button(R.string.task_cancel, p -> listener.onTaskCancel(p, messages.get(p)), holder));
            } else {
                holder.options.addView(button(R.string.task_retry, p -> listener.onTaskRetry(p, messages.get(p)), holder));
            }
        } else {
            for (String option : message.getOptions()) {
                holder.options.addView(button(option, p -> listener.onOptionSelected(p, option), holder));
            }
        }
    }

    private void bindLinkedApps(ViewHolder holder, ChatMessage message) {
        // Links appear only on successful actions. Each link is labelled with its URL, or with its
        // package name when the URL is empty.
        if (!message.isSuccessAction() || message.getLinkedApps() == null) return;
        for (SessionLinkedAppInfo app : message.getLinkedApps()) {
            String label = TextUtils.isEmpty(app.getLinkedUrl()) ? app.getPackageName() : app.getLinkedUrl();
            TextView link = text(label, R.color.ego_app_blue);
            link.setOnClickListener(v -> listener.clickAppLink(app));
            holder.options.addView(link);
        }
    }

    /**
     * Returns an unattached view with no click handling; callers add it and wire it if they need
     * to.
     */
    private TextView text(String value, int colorRes) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(context.getColor(colorRes));
        return view;
    }

    private TextView button(int textRes, PositionAction action, ViewHolder holder) {
        return button(context.getString(textRes), action, holder);
    }

    private TextView button(String label, PositionAction action, ViewHolder holder) {
        // Inflating against the options container gives the option layout's own layout params.
        // attachToRoot is false because the caller adds the view.
        TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.item_chat_option, holder.options, false);
        view.setText(label);
        view.setOnClickListener(v -> act(holder, action));
        return view;
    }

    /** Runs an action for the row's current position, if the row is still in the list. */
    private void act(ViewHolder holder, PositionAction action) {
        // NO_POSITION means the holder is no longer bound to an item, and the click is ignored.
        int position = holder.getBindingAdapterPosition();
        if (listener != null && position != RecyclerView.NO_POSITION) action.run(position);
    }

    /**
     * Only ids 0, 1 and 3 have dedicated labels; all others share the default.
     */
    private static String modelName(int modelId) {
        switch (modelId) {
            case 0:
                return "智能对话";
            case 1:
                return "医疗健康";
            case 3:
                return "法律咨询";
            default:
                return "执行指令";
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Receives the adapter position resolved at click time by act().
     */
    private interface PositionAction {
        void run(int position);
    }

    /**
     * Inner rather than static so startWaiting and stopWaiting can update the adapter's animators
     * list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView content;
        final TextView name;
        final LinearLayout options;
        final View actions;
        final View stopLine;
        final TextView copy;
        final TextView edit;
        final TextView like;
        final TextView dislike;
        final TextView share;
        final TextView retry;
        final TextView play;
        /**
         * The pulse running on this row, or null when there is none.
         */
        private ValueAnimator waiting;

        ViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(R.id.messageContent);
            name = itemView.findViewById(R.id.assistantName);
            options = itemView.findViewById(R.id.optionsLayout);
            actions = itemView.findViewById(R.id.actionsLayout);
            stopLine = itemView.findViewById(R.id.stopLine);
            copy = itemView.findViewById(R.id.copyButton);
            edit = itemView.findViewById(R.id.editButton);
            like = itemView.findViewById(R.id.likeButton);
            dislike = itemView.findViewById(R.id.dislikeButton);
            share = itemView.findViewById(R.id.shareButton);
            retry = itemView.findViewById(R.id.retryButton);
            play = itemView.findViewById(R.id.playButton);
        }

        /** 等待回复时，内容区闪烁 */
        void startWaiting() {
            // Alpha goes from 1 to 0.3 in 600 ms and back in another 600 ms, a 1.2 s cycle that
            // repeats until cancelled.
            waiting = ValueAnimator.ofFloat(1f, 0.3f);
            waiting.setDuration(600);
            waiting.setRepeatMode(ValueAnimator.REVERSE);
            waiting.setRepeatCount(ValueAnimator.INFINITE);
            waiting.addUpdateListener(a -> content.setAlpha((float) a.getAnimatedValue()));
            animators.add(waiting);
            waiting.start();
        }

        void stopWaiting() {
            if (waiting != null) {
                waiting.cancel();
                animators.remove(waiting);
                waiting = null;
            }
            // Alpha is reset even when no pulse is held, because cancelAllAnimations can leave the
            // text part-faded.
            content.setAlpha(1f);
        }
    }
}
