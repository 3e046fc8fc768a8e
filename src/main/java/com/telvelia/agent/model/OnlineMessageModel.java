/*
 * Holds a set of display and permission-dialog texts as a root record in table online_message,
 * with one nested DataBean linked one-to-one through @Mapping. Both levels use a String primary
 * key that the object sets itself, and each key starts at a fixed string, so every new instance
 * shares the same two keys. Callers read the texts through getData() followed by the DataBean
 * getters. The texts have no setters, so code using this class can only read them.
 */
package com.telvelia.agent.model;

import com.nesun.orm.db.annotation.Mapping;
import com.nesun.orm.db.annotation.NotNull;
import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;
import com.nesun.orm.db.enums.Relation;

@Table(value = "online_message")
public class OnlineMessageModel extends BaseModel {
    @NotNull
    @PrimaryKey(AssignType.BY_MYSELF)
    private String onlineMessage = "cn.nesun.emm.online.message";
    @Mapping(Relation.OneToOne)
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * setData replaces the whole DataBean. Passing null makes getData return null, so callers must
     * check for null before reading texts.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        @PrimaryKey(AssignType.BY_MYSELF)
        private String devicePolicy = "cn.nesun.emm.online.message.data";
        /**
         * The texts fall into groups that share a prefix: four fragment titles, five
         * permission-dialog texts, three main tags (the second and third with two tips each), and
         * several other titles and tips. Each text is null until filled.
         */
        private String fragmentTitle4;
        private String permissionFailTip;
        private String permissionNoButton;
        private String permissionYesButton;
        private String permissionMessage;
        private String permissionTitle;
        private String fragmentTitle1;
        private String fragmentTitle2;
        private String fragmentTitle3;
        private String findTitle;
        private String optionTitle;
        private String setTitle;
        private String mainTag1;
        private String mainTag2;
        private String mainTag2Tips1;
        private String mainTag2Tips2;
        private String mainTag3;
        private String mainTag3Tips1;
        private String mainTag3Tips2;
        private String mainTitle;
        private String findTips;
        private String mainTips;
        private String wxShare;

        public String getPermissionFailTip() {
            return permissionFailTip;
        }

        public String getPermissionNoButton() {
            return permissionNoButton;
        }

        public String getPermissionYesButton() {
            return permissionYesButton;
        }

        public String getPermissionMessage() {
            return permissionMessage;
        }

        public String getPermissionTitle() {
            return permissionTitle;
        }

        public String getFragmentTitle1() {
            return fragmentTitle1;
        }

        public String getFragmentTitle2() {
            return fragmentTitle2;
        }

        public String getFragmentTitle3() {
            return fragmentTitle3;
        }

        public String getFragmentTitle4() {
            return fragmentTitle4;
        }

        public String getFindTitle() {
            return findTitle;
        }

        public String getOptionTitle() {
            return optionTitle;
        }

        public String getSetTitle() {
            return setTitle;
        }

        public String getMainTag1() {
            return mainTag1;
        }

        public String getDevicePolicy() {
            return devicePolicy;
        }

        public String getMainTag2() {
            return mainTag2;
        }

        public String getMainTag2Tips1() {
            return mainTag2Tips1;
        }

        public String getMainTag2Tips2() {
            return mainTag2Tips2;
        }

        public String getMainTag3() {
            return mainTag3;
        }

        public String getMainTag3Tips1() {
            return mainTag3Tips1;
        }

        public String getMainTag3Tips2() {
            return mainTag3Tips2;
        }

        public String getMainTitle() {
            return mainTitle;
        }

        public String getFindTips() {
            return findTips;
        }

        public String getMainTips() {
            return mainTips;
        }

        public String getWxShare() {
            return wxShare;
        }
    }
}
