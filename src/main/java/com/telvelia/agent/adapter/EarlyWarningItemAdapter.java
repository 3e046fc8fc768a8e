/*
 * Turns an app report model into a flat two-level list and shows it through a SimpleListAdapter.
 * parseData appends one header row (level 1) per report section, followed by that section's detail
 * rows (level 2). When a section has no data, it appends a single fallback detail row instead.
 * convert draws a header as a title strip and a detail as a name with up to two optional attribute
 * lines, so section order comes only from the order of the add calls.
 */
package com.telvelia.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.telvelia.agent.R;
import com.telvelia.agent.model.AppBDInfoModel;
import com.nesun.xdroidmvp.base.SimpleListAdapter;
import com.nesun.xdroidmvp.kit.KnifeKit;

import java.util.List;

public class EarlyWarningItemAdapter extends SimpleListAdapter<EarlyWarningItemAdapter.Item, EarlyWarningItemAdapter.ViewHolder> {
    public EarlyWarningItemAdapter(Context context, List<Item> data) {
        super(context, data);
    }

    @Override
    protected ViewHolder newViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void convert(ViewHolder holder, Item item, int position) {
        // Only level 1 counts as a header; any other level, including the default 0 of an Item
        // whose setLevel was never called, is drawn as a detail row.
        if(item.level == 1){
            holder.llItemTitle.setVisibility(View.VISIBLE);
            holder.tvItemTitle.setText(item.itemName);
            holder.itemName.setVisibility(View.GONE);
            holder.itemAttr1.setVisibility(View.GONE);
            holder.itemAttr2.setVisibility(View.GONE);
        } else {
            holder.llItemTitle.setVisibility(View.GONE);
            holder.itemName.setVisibility(View.VISIBLE);
            holder.itemAttr1.setVisibility(View.VISIBLE);
            holder.itemAttr2.setVisibility(View.VISIBLE);
            holder.itemName.setText(item.itemName);

            // An empty or null attribute is hidden, not shown blank, so the attribute slots
            // collapse in rows that have less data.
            if(TextUtils.isEmpty(item.itemAttr1)){
                holder.itemAttr1.setVisibility(View.GONE);
            } else {
                holder.itemAttr1.setVisibility(View.VISIBLE);
                holder.itemAttr1.setText(item.itemAttr1);
            }
            if(TextUtils.isEmpty(item.itemAttr2)){
                holder.itemAttr2.setVisibility(View.GONE);
            } else {
                holder.itemAttr2.setVisibility(View.VISIBLE);
                holder.itemAttr2.setText(item.itemAttr2);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_early_warning;
    }

    /**
     * One row: level picks the row kind, itemName is the main text, and the two attributes hold
     * optional detail text.
     */
    public static class Item{
        int level;
        String itemName;
        String itemAttr1;
        String itemAttr2;

        public Item(String itemName, String itemAttr1, String itemAttr2) {
            this.itemName = itemName;
            this.itemAttr1 = itemAttr1;
            this.itemAttr2 = itemAttr2;
        }

        public int getLevel() {
            return level;
        }

        /**
         * Returns this so a row can be built and levelled in a single expression inside add.
         */
        public Item setLevel(int level) {
            this.level = level;
            return this;
        }
    }

    public static class ViewHolder {
        @BindView(R.id.llItemTitle)
        LinearLayout llItemTitle;
        @BindView(R.id.tvItemTitle)
        TextView tvItemTitle;
        @BindView(R.id.itemName)
        TextView itemName;
        @BindView(R.id.itemAttr1)
        TextView itemAttr1;
        @BindView(R.id.itemAttr2)
        TextView itemAttr2;

        public ViewHolder(View view) {
            KnifeKit.bind(this, view);
        }
    }

    /**
     * Appends to the current data source and never clears it, so calling this twice lists every
     * section twice; it makes no notify call itself.
     */
    public void parseData(AppBDInfoModel model) {
        // 应用市场发布状态
        getDataSource().add(new Item("应用市场发布状态", null, null).setLevel(1));
        // A null wrapper or a null list gives the fallback row, but an empty list gives the
        // section header with no detail rows under it.
        if (model.getDeployData() != null && model.getDeployData().getData() != null) {
            for (AppBDInfoModel.AppDeployData.Data data : model.getDeployData().getData()) {
                String status = data.getUpdateStatus() == 1 ? "已发布" : "未发布";
                getDataSource().add(new Item(data.getStore(), status, data.getUpdateOn()).setLevel(2));
            }
        } else {
            getDataSource().add(new Item("未获取到市场发布信息", null, null).setLevel(2));
        }

        // 签名文件信息
        getDataSource().add(new Item("签名文件信息", null, null).setLevel(1));
        if (model.getSignData() != null && model.getSignData().getData() != null) {
            for (AppBDInfoModel.AppSignData.Data data : model.getSignData().getData()) {
                getDataSource().add(new Item(data.getStore(), data.getSignMd5(), null).setLevel(2));
            }
        } else {
            getDataSource().add(new Item("未获取到签名文件信息", null, null).setLevel(2));
        }

        // 应用被通告信息
        getDataSource().add(new Item("应用被通告信息", null, null).setLevel(1));
        // Unlike the two sections above, this one also checks for an empty list, so an empty
        // result still shows the fallback row.
        if (model.getNotifyData() != null && model.getNotifyData().getData() != null
                && !model.getNotifyData().getData().isEmpty()) {
            for (AppBDInfoModel.AppNotifyData.Data data : model.getNotifyData().getData()) {
                getDataSource().add(new Item(data.getContent(), data.getNotifyOrg(), data.getNotifyTime()).setLevel(2));
            }
        } else {
            getDataSource().add(new Item("未检测到应用的通报记录", null, null).setLevel(2));
        }

        // 个人信息合规问题
        getDataSource().add(new Item("个人信息合规问题", null, null).setLevel(1));
        // Only a data value of exactly TRUE picks the violation text; null data or FALSE picks the
        // compliant text.
        String privacyPolicyStatus = model.getPrivacyData() != null && Boolean.TRUE.equals(model.getPrivacyData().getData()) ? "应用存在违规收集使用个人信息问题" : "应用不存在违规收集使用个人信息问题";
        getDataSource().add(new Item(privacyPolicyStatus, null, null).setLevel(2));

        // 申请权限是否合规
        getDataSource().add(new Item("申请权限是否合规", null, null).setLevel(1));
        String permissionStatus = "申请权限合规";
        if (model.getPermissionData() != null && model.getPermissionData().getData() != null) {
            AppBDInfoModel.AppPermissionData.Data permissionData = model.getPermissionData().getData();
            // An available count of zero means no category was found, and it also prevents
            // dividing by zero below.
            if (permissionData.getAvailableNum() == 0) {
                permissionStatus = "未获取到应用分类，未进行权限合规分析";
            } else {
                // The ratio is a fraction compared to riskPercent, for example 6 requested of 20
                // available is 0.3, which exceeds a riskPercent of 0.25 and marks the app
                // non-compliant.
                float riskRatio = (float) permissionData.getRequestNum() / permissionData.getAvailableNum();
                if (riskRatio > permissionData.getRiskPercent()) {
                    permissionStatus = "申请权限不合规";
                }
            }
        }
        getDataSource().add(new Item(permissionStatus, null, null).setLevel(2));

        // 应用涉灰信息
        getDataSource().add(new Item("应用涉灰信息", null, null).setLevel(1));
        // When data is present, its content is used as given, so a null content gives a detail row
        // with a null name.
        String illegalInfo = model.getIllegalData() != null && model.getIllegalData().getData() != null ? model.getIllegalData().getData().getContent() : "应用不存在涉灰问题";
        getDataSource().add(new Item(illegalInfo, null, null).setLevel(2));
    }
}
