package com.telvelia.agent.model;

/** The user's task status: level, internal-beta application status and remaining daily quota. */
public class UserTaskStatusModel extends BaseModel {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private int userLevel;
        private int applyStatus;
        private int remainQty;

        public int getUserLevel() {
            return userLevel;
        }

        public int getApplyStatus() {
            return applyStatus;
        }

        public int getRemainQty() {
            return remainQty;
        }
    }
}
