/*
 * Shows a grid of picked local media files plus a trailing add tile, capped at four files. While
 * fewer than four files are held, the item count is one more than the list size and the last
 * position becomes the add tile; at four, the tile disappears. Tapping the add tile or a delete
 * icon is forwarded to the matching listener, and the caller changes the list and passes it back
 * through setMediaList.
 */
package com.telvelia.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvelia.agent.R;
import com.nesun.xdroidmvp.imageloader.ILFactory;
import com.nesun.xdroidmvp.imageloader.ILoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 反馈图片/视频适配器
 */
public class FeedbackMediaAdapter extends RecyclerView.Adapter<FeedbackMediaAdapter.ViewHolder> {

    /**
     * View-type values returned by getItemViewType; both types inflate the same layout, and only
     * the visibility of its child views differs.
     */
    public static final int TYPE_ADD = 1;
    public static final int TYPE_MEDIA = 2;
    /**
     * With fewer files than this, the add tile is shown; at this count or above, it is hidden.
     */
    public static final int MAX_MEDIA_COUNT = 4;

    private List<String> mediaList = new ArrayList<>(); // 存储本地文件路径
    private Context context;
    private OnItemClickListener onItemClickListener;
    private OnDeleteClickListener onDeleteClickListener;

    public interface OnItemClickListener {
        void onAddClick();
    }

    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public FeedbackMediaAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's list by reference and redraws everything; the add tile reappears or
     * vanishes based on the new size.
     */
    public void setMediaList(List<String> mediaList) {
        this.mediaList = mediaList;
        notifyDataSetChanged();
    }

    public List<String> getMediaList() {
        return mediaList;
    }

    @Override
    public int getItemViewType(int position) {
        // 如果未达到最大数量，最后一个位置显示添加按钮
        if (isShowAddButton() && position == getItemCount() - 1) {
            return TYPE_ADD;
        }
        return TYPE_MEDIA;
    }

    private boolean isShowAddButton() {
        return mediaList.size() < MAX_MEDIA_COUNT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_feedback_media, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        
        if (viewType == TYPE_ADD) {
            // 添加按钮：显示加号
            holder.ivContent.setVisibility(View.INVISIBLE);
            holder.ivAdd.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.GONE);
            
            holder.cardContainer.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onAddClick();
                }
            });
        } else {
            // 媒体项：显示缩略图和删除按钮
            holder.ivAdd.setVisibility(View.GONE);
            holder.ivContent.setVisibility(View.VISIBLE);
            holder.ivDelete.setVisibility(View.VISIBLE);
            
            // Because the add tile is always last, media positions line up with list indexes.
            String mediaPath = mediaList.get(position);
            
            // 使用 ILFactory 加载图片，使用占位图
            ILFactory.getLoader().loadFile(
                    holder.ivContent,
                    new File(mediaPath),
                    new ILoader.Options(R.color.white_fa, R.color.white_fa).scaleType(ImageView.ScaleType.CENTER_CROP)
            );
            
            // 删除按钮点击事件
            holder.ivDelete.setOnClickListener(v -> {
                if (onDeleteClickListener != null) {
                    // Reports the position captured at this bind, and the listener is expected to
                    // remove that index and call setMediaList.
                    onDeleteClickListener.onDeleteClick(position);
                }
            });
            
            // 媒体项点击不做处理
            holder.cardContainer.setOnClickListener(v -> {
            });
        }
    }

    @Override
    public int getItemCount() {
        // 如果可以显示添加按钮，总数 = 已选择数量 + 1；否则 = 已选择数量
        return isShowAddButton() ? mediaList.size() + 1 : mediaList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivContent;
        ImageView ivAdd;
        ImageView ivDelete;
        View cardContainer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivContent = itemView.findViewById(R.id.iv_content);
            ivAdd = itemView.findViewById(R.id.iv_add);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            cardContainer = itemView.findViewById(R.id.card_container);
        }
    }
}
