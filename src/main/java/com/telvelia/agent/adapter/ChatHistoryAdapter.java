/*
 * Shows chat-history entries in a RecyclerView. Each bound row gets a title, a category label
 * taken from the entry's model id, and a relative "time ago" label built from its timestamp. Row
 * taps and delete-icon taps go to one optional listener, and each is debounced through ViewUtil.
 * updateData swaps the whole backing list and redraws every row.
 */
package com.telvelia.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvelia.agent.R;
import com.telvelia.agent.model.ChatHistoryItem;
import com.telvelia.agent.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatHistoryAdapter extends RecyclerView.Adapter<ChatHistoryAdapter.ViewHolder> {

    /**
     * The backing list is held by reference, not copied, and updateData replaces it; getItemCount
     * and onBindViewHolder always read the current one.
     */
    private List<ChatHistoryItem> historyItems;
    private OnHistoryItemClickListener listener;
    private Context context;

    public interface OnHistoryItemClickListener {
        void onHistoryItemClick(ChatHistoryItem item);
        void onHistoryItemDelete(ChatHistoryItem item);

    }

    public ChatHistoryAdapter(List<ChatHistoryItem> historyItems, Context context) {
        this.historyItems = historyItems;
        this.context = context;
    }

    public void setOnHistoryItemClickListener(OnHistoryItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ChatHistoryItem item = historyItems.get(position);
        
        // 设置标题
        holder.titleTextView.setText(item.getTitle());
        // Ids 0, 1 and 3 get their own labels; 99 and every other id, including 2, fall through to
        // the same label.
        if(item.getModelId() == 0){
            holder.historyTypeTV.setText("智能对话");
        } else if (item.getModelId() == 1){
            holder.historyTypeTV.setText("医疗健康");
        } else if (item.getModelId() == 3){
            holder.historyTypeTV.setText("法律咨询");
        } else if (item.getModelId() == 99){
            holder.historyTypeTV.setText("执行指令");
        } else  {
            holder.historyTypeTV.setText("执行指令");
        }
        // 设置时间显示
        if (item.getTimestamp() != null) {
            Date itemDate = item.getTimestamp();
            Date now = new Date();
            // A timestamp in the future gives a negative difference, so minutes is below 1 and the
            // row shows the "just now" label.
            long diffInMillis = now.getTime() - itemDate.getTime();
            
            // All three units are floored from the same difference; for 90 minutes, minutes is 90
            // and hours is 1, so the hours branch shows 1.
            long minutes = diffInMillis / (60 * 1000);
            long hours = diffInMillis / (60 * 60 * 1000);
            long days = diffInMillis / (24 * 60 * 60 * 1000);
            
            String timeDisplay;
            if (minutes < 1) {
                timeDisplay = "刚刚";
            } else if (minutes < 60) {
                timeDisplay = minutes + "分钟前";
            } else if (hours < 24) {
                timeDisplay = hours + "小时前";
            } else if (days < 8) {
                timeDisplay = days + "天前";
            } else {
                // 显示具体日期时间
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                timeDisplay = sdf.format(itemDate);
            }
            
            holder.timeTextView.setText(timeDisplay);
        } else {
            holder.timeTextView.setText("-");
        }
        
        // 设置点击事件
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // 防抖点击
                if(!ViewUtil.isViewRepeatClick(v, 500)){
                    listener.onHistoryItemClick(item);
                }
            }
        });

        holder.deleteHistory.setOnClickListener(v -> {
            if (listener != null) {
                // 防抖点击
                if(!ViewUtil.isViewRepeatClick(v, 1000)){
                    listener.onHistoryItemDelete(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return historyItems.size();
    }

    /**
     * The old list is dropped, and notifyDataSetChanged redraws every row because no item-level
     * diff is computed.
     */
    public void updateData(List<ChatHistoryItem> newHistoryItems) {
        this.historyItems = newHistoryItems;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView historyTypeTV;
        TextView titleTextView;
        TextView timeTextView;
        ImageView deleteHistory;

        ImageView collectHistory;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            historyTypeTV = itemView.findViewById(R.id.historyTypeTitleTextView);
            titleTextView = itemView.findViewById(R.id.historyTitleTextView);
            timeTextView = itemView.findViewById(R.id.historyTimeTextView);
            deleteHistory = itemView.findViewById(R.id.deleteHistory);
            collectHistory = itemView.findViewById(R.id.collectHistory);
        }
    }
}
