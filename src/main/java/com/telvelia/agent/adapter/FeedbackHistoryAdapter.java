/*
 * Lists submitted feedback with its contact, time, message, combined reply text and a rating tag.
 * The message starts at two lines and toggles to full length on tap. Open positions are kept in a
 * set shared across binds, and a tap rebinds that row through notifyItemChanged. A reply area is
 * shown only when the item has a process result or evaluation text.
 */
package com.telvelia.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvelia.agent.R;
import com.telvelia.agent.model.FeedbackHistoryModel;
import com.nesun.xdroidmvp.kit.Kits;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FeedbackHistoryAdapter extends RecyclerView.Adapter<FeedbackHistoryAdapter.ViewHolder> {

    private List<FeedbackHistoryModel.FeedbackHistory> historyItems;
    private Context context;
    /**
     * Keyed by adapter position, not by item, and updateData does not clear it, so after a data
     * swap the same positions stay expanded for the new items.
     */
    private Set<Integer> expandedPositions = new HashSet<>();

    public FeedbackHistoryAdapter(List<FeedbackHistoryModel.FeedbackHistory> historyItems, Context context) {
        this.historyItems = historyItems;
        this.context = context;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feedback_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FeedbackHistoryModel.FeedbackHistory item = historyItems.get(position);
        
        // 联系方式
        if (!TextUtils.isEmpty(item.getContact())) {
            holder.phoneText.setText(item.getContact());
        } else {
            holder.phoneText.setText("");
        }
        
        // 时间
        String timeStr = "-";
        // createTime is a numeric string; if it is not a valid long, the exception is swallowed
        // and the row keeps the "-" placeholder.
        if (!TextUtils.isEmpty(item.getCreateTime())) {
            try {
                long time = Long.parseLong(item.getCreateTime());
                timeStr = Kits.Date.getYmdhm(time);
            } catch (Exception ignored) {}
        }
        holder.timeText.setText(timeStr);
        
        // 消息摘要（去掉换行）
        String messageStr = "";
        if (!TextUtils.isEmpty(item.getContent())) {
            // Newlines become spaces so the message reads as one flowing summary within the line
            // limit.
            messageStr = item.getContent().replace("\n", " ");
        }
        holder.messageText.setText(messageStr);
        
        // 设置展开/收起状态
        boolean isExpanded = expandedPositions.contains(position);
        if (isExpanded) {
            holder.messageText.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.messageText.setMaxLines(2);
        }
        
        // 点击展开/收起
        holder.messageText.setOnClickListener(v -> {
            // Uses the position captured at bind time and flips it in the set; the rebind then
            // applies the new line limit.
            if (expandedPositions.contains(position)) {
                expandedPositions.remove(position);
            } else {
                expandedPositions.add(position);
            }
            notifyItemChanged(position);
        });
        
        // 处理结果 - 合并 processResult 和 evaluateContent
        StringBuilder resultBuilder = new StringBuilder();
        boolean hasProcessResult = !TextUtils.isEmpty(item.getProcessResult());
        boolean hasEvaluateContent = !TextUtils.isEmpty(item.getEvaluateContent());
        
        if (hasProcessResult) {
            resultBuilder.append(item.getProcessResult());
        }
        if (hasEvaluateContent) {
            // A blank line is placed between the two parts only when both are present; either part
            // alone is shown by itself.
            if (hasProcessResult) {
                resultBuilder.append("\n\n");
            }
            resultBuilder.append(item.getEvaluateContent());
        }
        
        String resultStr = resultBuilder.toString();
        if (!TextUtils.isEmpty(resultStr)) {
            holder.resultText.setText(resultStr);
            holder.imageStatus.setVisibility(View.VISIBLE);
            holder.imageStatus.setImageResource(R.drawable.ego_feedback_tag_2);
            // 显示回复容器
            if (holder.layoutReplyContainer != null) {
                holder.layoutReplyContainer.setVisibility(View.VISIBLE);
            } else if (holder.layoutReply != null) {
                holder.layoutReply.setVisibility(View.VISIBLE);
            }
        } else {
            holder.resultText.setText("");
            holder.imageStatus.setVisibility(View.GONE);
            // 隐藏回复容器
            if (holder.layoutReplyContainer != null) {
                holder.layoutReplyContainer.setVisibility(View.GONE);
            } else if (holder.layoutReply != null) {
                holder.layoutReply.setVisibility(View.GONE);
            }
        }
        
        // 设置高价值标签
        int level = item.getEvaluateLevel();
        // Level 1 and level 2 each get their own tag image, and any other value hides the tag.
        if (level == 1) {
            // 非常好
            holder.ivHighValueTag.setVisibility(View.VISIBLE);
            holder.ivHighValueTag.setImageResource(R.drawable.ego_feedback_tag_very_good);
        } else if (level == 2) {
            // 好
            holder.ivHighValueTag.setVisibility(View.VISIBLE);
            holder.ivHighValueTag.setImageResource(R.drawable.ego_feedback_tag_good);
        } else {
            // 无评级或其他值，隐藏标签
            holder.ivHighValueTag.setVisibility(View.GONE);
        }
        
        // 处理结果点击事件
        // A recycled row starts collapsed, at the layout's three lines.
        holder.resultText.setMaxLines(3);
        holder.resultText.setOnClickListener(v -> {
            // Tapping the result expands it until the row is bound again.
            holder.resultText.setMaxLines(999);
        });
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    public void updateData(List<FeedbackHistoryModel.FeedbackHistory> newHistoryItems) {
        this.historyItems = newHistoryItems;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView phoneText;
        TextView messageText;
        TextView timeText;
        TextView resultText;
        ImageView imageStatus;
        ImageView ivHighValueTag;
        View layoutReply;  // 回复（处理结果）主容器
        View layoutReplyContainer;  // 回复容器

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.phoneText);
            messageText = itemView.findViewById(R.id.messageText);
            timeText = itemView.findViewById(R.id.timeText);
            resultText = itemView.findViewById(R.id.resultText);
            imageStatus = itemView.findViewById(R.id.imageStatus);
            ivHighValueTag = itemView.findViewById(R.id.iv_high_value_tag);
            layoutReply = itemView.findViewById(R.id.layout_reply);
            layoutReplyContainer = itemView.findViewById(R.id.layout_reply_container);
        }
    }
}
