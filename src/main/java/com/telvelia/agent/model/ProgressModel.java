/*
 * Carries progress for one session. Bean holds the session id, a list of ProgressInfo steps and a
 * finish flag, and each ProgressInfo gives one step's title, status, index and error text. Both
 * nested classes expose getters only, so their values can be read but not set through this class.
 */
package com.telvelia.agent.model;

import java.util.List;

public class ProgressModel extends BaseModel {

    private Bean data;

    public Bean getData() {
        return data;
    }

    public void setData(Bean data) {
        this.data = data;
    }

    public static class Bean {
        private String sessionId;
        private List<ProgressInfo> progressInfo;
        private boolean progressFinish;

        public List<ProgressInfo> getProgressInfo() {
            return progressInfo;
        }

        public boolean isProgressFinish() {
            return progressFinish;
        }

        public String getSessionId() {
            return sessionId;
        }
    }

    public static class ProgressInfo {
        private String progressTitle;
        private int progressStatus;
        /**
         * progressIndex is stored on each step and is not tied to the step's position in the list.
         */
        private int progressIndex;
        private String progressError;

        public String getProgressTitle() {
            return progressTitle;
        }

        public int getProgressStatus() {
            return progressStatus;
        }

        public int getProgressIndex() {
            return progressIndex;
        }

        public String getProgressError() {
            return progressError;
        }
    }
}
