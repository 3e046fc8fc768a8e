/*
 * Holds one agent-mode instruction as a row of the ORM table session. It records the user's text,
 * its box, its status and step, flags for the kind of task, the import list with its index, and
 * the device and model it runs on. Only sessionId and sessionInfo have getters; every other field
 * is write-only here. Those fields leave the object whole: through the ORM, and through Gson when
 * BotChatPresenter and TaskAccessibilityService send it as the JSON body of chat and session/run
 * calls. Field names are therefore also the JSON keys the backend receives.
 */
package com.telvelia.agent.model;

import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;

import java.util.Date;

/** The stored work order of agent mode: ChatFragment saves it and the task service runs it. */
@Table("session")
public class Session {
    /**
     * The caller assigns the key (BY_MYSELF). TaskAccessibilityService keeps it as its running id
     * and sends it as the payload of SESSION_START.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private String sessionId; // 会话ID
    private String sessionInfo; // 用户的指令
    private String boxId; // 所属对话
    private String stepInfo;
    private String chooseInfo; // 用户的选择
    /**
     * TaskAccessibilityService selects sessions by this value. SESSION_DEFAULT ones are run. Any
     * SESSION_WAITING one keeps its poll loop going. After a run the value is overwritten with the
     * outcome.
     */
    private int sessionStatus; // SessionStatusEnum 的值
    private int sessionStep;
    private Date sessionTime;
    private boolean summaryTask;
    private boolean apiTask;
    private boolean chooseTask;
    private boolean splitTask;
    private boolean runImportTask;
    private boolean importTask;
    private boolean runRetryTask;
    private String importTaskInfo; // 导入任务列表的JSON
    private int importTaskIndex;
    private boolean showProgress;
    private String osType;
    private String deviceId;
    private String appPackage;
    private String appVersion;
    private String osVersion;
    private int screenWidth;
    private int screenHeight;
    private int modelId;
    private String modelName;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionInfo() {
        return sessionInfo;
    }

    public void setSessionInfo(String sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public void setStepInfo(String stepInfo) {
        this.stepInfo = stepInfo;
    }

    public void setChooseInfo(String chooseInfo) {
        this.chooseInfo = chooseInfo;
    }

    /**
     * Only the int is stored, so the enum's values must stay stable for rows that are already
     * saved.
     */
    public void setSessionStatus(int sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public void setSessionStep(int sessionStep) {
        this.sessionStep = sessionStep;
    }

    public void setSessionTime(Date sessionTime) {
        this.sessionTime = sessionTime;
    }

    public void setSummaryTask(boolean summaryTask) {
        this.summaryTask = summaryTask;
    }

    public void setApiTask(boolean apiTask) {
        this.apiTask = apiTask;
    }

    public void setChooseTask(boolean chooseTask) {
        this.chooseTask = chooseTask;
    }

    public void setSplitTask(boolean splitTask) {
        this.splitTask = splitTask;
    }

    public void setRunImportTask(boolean runImportTask) {
        this.runImportTask = runImportTask;
    }

    public void setImportTask(boolean importTask) {
        this.importTask = importTask;
    }

    public void setRunRetryTask(boolean runRetryTask) {
        this.runRetryTask = runRetryTask;
    }

    public void setImportTaskInfo(String importTaskInfo) {
        this.importTaskInfo = importTaskInfo;
    }

    public void setImportTaskIndex(int importTaskIndex) {
        this.importTaskIndex = importTaskIndex;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }
}
