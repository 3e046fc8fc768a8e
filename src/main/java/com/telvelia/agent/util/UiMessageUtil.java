/*
 * Supplies UI texts from the AppUiModel record stored in the local database and falls back to
 * string resources. Every getter reads the database again, so a newly saved record applies on the
 * next call.
 */
package com.telvelia.agent.util;

import com.telvelia.agent.App;
import com.telvelia.agent.R;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.model.AppUiModel;

/** 界面文案：取保存的 AppUiModel 记录，没有时用资源中的默认值 */
public class UiMessageUtil {
    private static final UiMessageUtil INSTANCE = new UiMessageUtil();

    public static UiMessageUtil getInstance() {
        return INSTANCE;
    }

    /** 模型样例，"|||" 分隔，每项为 icon{编号}_model{模型}_{文字} */
    public String getSampleModel() {
        AppUiModel.DataBean data = data();
        return orDefault(data == null ? null : data.getSampleModel(), R.string.sample_model);
    }

    /** 首页输入框轮播提示，"|||" 分隔 */
    public String getSampleHint() {
        AppUiModel.DataBean data = data();
        return orDefault(data == null ? null : data.getSampleHint(), R.string.sample_hint);
    }

    public String getMainAppTitle() {
        AppUiModel.DataBean data = data();
        return orDefault(data == null ? null : data.getMainAppTitle(), R.string.main_app_title);
    }

    private AppUiModel.DataBean data() {
        AppUiModel model = NesunDbManager.getInstance().getAppUiModel();
        // A missing record and a record without data both count as absent.
        return model == null ? null : model.getData();
    }

    private static String orDefault(String value, int defaultRes) {
        // Blank counts as missing too, so a value of only spaces also yields the resource text.
        return StringUtil.isBlack(value) ? App.getContext().getString(defaultRes) : value;
    }
}
