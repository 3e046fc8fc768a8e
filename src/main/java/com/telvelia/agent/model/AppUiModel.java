/*
 * Holds a set of UI text strings as a root record in table app_ui_message, with one nested
 * DataBean linked one-to-one through @Mapping. The root and the DataBean each carry a String
 * primary key that the object sets itself, and each key starts at a fixed value, so every new
 * instance has the same two keys. Callers reach the texts through getData() and then the DataBean
 * getters.
 */
package com.telvelia.agent.model;

import com.nesun.orm.db.annotation.Mapping;
import com.nesun.orm.db.annotation.NotNull;
import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;
import com.nesun.orm.db.enums.Relation;

@Table("app_ui_message")
public class AppUiModel extends BaseModel {
    @NotNull
    @PrimaryKey(AssignType.BY_MYSELF)
    private String onlineMessage = "com.telvelia.agent.app.ui.message";
    @Mapping(Relation.OneToOne)
    private DataBean data;

    public DataBean getData() {
        return this.data;
    }

    public void setData(DataBean dataBean) {
        this.data = dataBean;
    }

    /**
     * DataBean has getters but no setters, so code using it can only read the texts, and its
     * devicePolicy key has no getter here at all.
     */
    public static class DataBean {
        @PrimaryKey(AssignType.BY_MYSELF)
        private String devicePolicy = "com.telvelia.agent.app.ui.message.data";
        private String clickActionRelativeLimit;
        private String clickTextInfoAbsoluteLimit;
        private String clickTextInfoRegexLimit;
        private String clickTextInfoRelativeLimit;
        private String mainAppTitle;
        private String sampleHint;
        private String sampleModel;
        private String sampleTask;
        private String sampleTaskNew;

        public String getClickActionRelativeLimit() {
            return this.clickActionRelativeLimit;
        }

        public String getClickTextInfoAbsoluteLimit() {
            return this.clickTextInfoAbsoluteLimit;
        }

        public String getClickTextInfoRegexLimit() {
            return this.clickTextInfoRegexLimit;
        }

        public String getClickTextInfoRelativeLimit() {
            return this.clickTextInfoRelativeLimit;
        }

        public String getMainAppTitle() {
            return this.mainAppTitle;
        }

        public String getSampleTask() {
            return this.sampleTask;
        }

        public String getSampleModel() {
            return this.sampleModel;
        }

        public String getSampleHint() {
            return this.sampleHint;
        }

        public String getSampleTaskNew() {
            return this.sampleTaskNew;
        }
    }
}
