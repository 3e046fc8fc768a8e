/*
 * Describes a planned session: the BaseModel envelope plus the nested Tasks rows that an
 * instruction was split into. Tasks is a plain bean. Gson builds lists of it from the "tasks"
 * array of a planned event in TaskAccessibilityService, and BotChatPresenter serializes such lists
 * into history bodies. Each field therefore maps directly to a JSON key in both directions.
 */
package com.telvelia.agent.model;

/** A planned session: the tasks that an instruction was split into. */
public class SessionModel extends BaseModel {

    /** One task of a session, as shown in a task list row. */
    public static class Tasks {
        /**
         * Gson uses field names as keys by default, so renaming a field changes the JSON that is
         * read and written, and silently drops values sent under the old key.
         */
        private String taskId;
        private int taskIndex;
        private String taskInfo;
        private String taskType;
        private String taskAppName;
        private String taskPackageName;
        private String taskScene;
        private String taskSceneId;
        /**
         * Date and time stay strings exactly as the backend sends them. Nothing here parses or
         * checks their format, so the formatting and comparing are done by whoever displays them.
         */
        private String taskDate;
        private String taskTime;
        private String category;
        /**
         * These flags are primitive booleans. When a key is absent from the JSON, Gson leaves the
         * field at false, so a task with no taskDisable key counts as enabled.
         */
        private boolean taskDisable;
        private boolean taskEdit;
        private boolean restartApp;
        private boolean allowNext;
        /**
         * When Gson reads a list, a missing taskStatus stays 0. The class has a setter but no
         * getter, so the field is only written here and goes out with serialized lists.
         */
        private int taskStatus;

        public String getTaskId() {
            return taskId;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public int getTaskIndex() {
            return taskIndex;
        }

        public void setTaskIndex(int taskIndex) {
            this.taskIndex = taskIndex;
        }

        public String getTaskInfo() {
            return taskInfo;
        }

        public void setTaskInfo(String taskInfo) {
            this.taskInfo = taskInfo;
        }

        public String getTaskType() {
            return taskType;
        }

        public void setTaskType(String taskType) {
            this.taskType = taskType;
        }

        public String getTaskAppName() {
            return taskAppName;
        }

        public void setTaskAppName(String taskAppName) {
            this.taskAppName = taskAppName;
        }

        public String getTaskPackageName() {
            return taskPackageName;
        }

        public void setTaskPackageName(String taskPackageName) {
            this.taskPackageName = taskPackageName;
        }

        public String getTaskScene() {
            return taskScene;
        }

        public void setTaskScene(String taskScene) {
            this.taskScene = taskScene;
        }

        public String getTaskSceneId() {
            return taskSceneId;
        }

        public void setTaskSceneId(String taskSceneId) {
            this.taskSceneId = taskSceneId;
        }

        public String getTaskDate() {
            return taskDate;
        }

        public void setTaskDate(String taskDate) {
            this.taskDate = taskDate;
        }

        public String getTaskTime() {
            return taskTime;
        }

        public void setTaskTime(String taskTime) {
            this.taskTime = taskTime;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public boolean isTaskDisable() {
            return taskDisable;
        }

        public void setTaskDisable(boolean taskDisable) {
            this.taskDisable = taskDisable;
        }

        public boolean isTaskEdit() {
            return taskEdit;
        }

        public void setTaskEdit(boolean taskEdit) {
            this.taskEdit = taskEdit;
        }

        public boolean isRestartApp() {
            return restartApp;
        }

        public void setRestartApp(boolean restartApp) {
            this.restartApp = restartApp;
        }

        public boolean isAllowNext() {
            return allowNext;
        }

        public void setAllowNext(boolean allowNext) {
            this.allowNext = allowNext;
        }

        public void setTaskStatus(int taskStatus) {
            this.taskStatus = taskStatus;
        }
    }
}
