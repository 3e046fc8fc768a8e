/*
 * Carries a list of feedback records, each holding its creation time, contact, content, process
 * result and evaluation, all exposed through getters only.
 */
package com.telvelia.agent.model;

import java.util.List;

public class FeedbackHistoryModel extends BaseModel {
    /**
     * getData returns this list as it stands, which is null if it was never filled.
     */
    private List<FeedbackHistory> data;

    public List<FeedbackHistory> getData() {
        return data;
    }

    public static class FeedbackHistory {
        private String createTime;
        private String contact;
        private String content;
        private String processResult;
        private String evaluateContent;
        /**
         * Starts at -1, so a record whose level was never filled reports -1 rather than 0.
         */
        private int evaluateLevel = -1;

        public String getCreateTime() {
            return createTime;
        }

        public String getContact() {
            return contact;
        }

        public String getContent() {
            return content;
        }

        public String getProcessResult() {
            return processResult;
        }

        public String getEvaluateContent() {
            return evaluateContent;
        }

        public int getEvaluateLevel() {
            return evaluateLevel;
        }
    }

}
