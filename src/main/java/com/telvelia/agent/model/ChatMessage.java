/*
 * Represents one chat entry stored in table chat_message_info: its text, sender flag, reactions,
 * action results, option buttons, image, linked assistant and several display flags. Option texts
 * are kept twice, as the JSON string optionsJson and as the cached List optionsList, and
 * getOptions and setOptions keep the two in step. The options cache, tasks and linkedApps are
 * marked @Ignore. The remaining fields are plain values with matching getters and setters, except
 * optionsJson, which has only a getter.
 */
package com.telvelia.agent.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nesun.orm.db.annotation.Ignore;
import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@Table(value = "chat_message_info")
public class ChatMessage {
    /**
     * The id is a boxed Long that the object assigns itself, so a new message has a null id until
     * setId is called.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private Long id;
    private String boxId;
    private String content;
    private int taskType;
    /**
     * isLike/isDislike and isSuccessAction/isFailAction are independent flags. No setter clears
     * its partner, so both flags of a pair can be true at once unless callers reset the other.
     */
    private boolean isUser;
    private boolean isLike;
    private boolean isDislike;
    private boolean isSuccessAction;
    private boolean isFailAction;
    private Date date;
    private boolean showOptions;
    private String optionsJson;
    @Ignore
    private transient List<String> optionsList; // 缓存的列表（不存入数据库）
    private int optionsType;
    private boolean playingVoice;   // 是否正在播放中
    private String image;
    private long assistantId;
    private String assistantName;
    @Ignore
    private List<SessionModel.Tasks> tasks;
    private boolean disableOptionsBtn;
    private boolean disableShowStopLine;
    private boolean taskNullRetry;
    private String taskNullTip;
    private int eventType;
    private int modelId;
    @Ignore
    private List<SessionLinkedAppInfo> linkedApps;

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public boolean isTaskNullRetry() {
        return taskNullRetry;
    }

    public void setTaskNullRetry(boolean taskNullRetry) {
        this.taskNullRetry = taskNullRetry;
    }

    public String getTaskNullTip() {
        return taskNullTip;
    }

    public void setTaskNullTip(String taskNullTip) {
        this.taskNullTip = taskNullTip;
    }

    public List<SessionModel.Tasks> getTasks() {
        return tasks;
    }

    public boolean isDisableShowStopLine() {
        return disableShowStopLine;
    }

    public void setDisableShowStopLine(boolean disableShowStopLine) {
        this.disableShowStopLine = disableShowStopLine;
    }

    public void setTasks(List<SessionModel.Tasks> tasks) {
        this.tasks = tasks;
    }

    public boolean isDisableOptionsBtn() {
        return disableOptionsBtn;
    }

    public void setDisableOptionsBtn(boolean disableOptionsBtn) {
        this.disableOptionsBtn = disableOptionsBtn;
    }

    public boolean isDislike() {
        return isDislike;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setDislike(boolean dislike) {
        isDislike = dislike;
    }

    public void setLike(boolean like) {
        isLike = like;
    }


    public boolean isSuccessAction() {
        return isSuccessAction;
    }

    public void setSuccessAction(boolean successAction) {
        isSuccessAction = successAction;
    }

    public boolean isFailAction() {
        return isFailAction;
    }

    public void setFailAction(boolean failAction) {
        isFailAction = failAction;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBoxId() {
        return boxId;
    }

    public void setBoxId(String boxId) {
        this.boxId = boxId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public boolean isUser() {
        return isUser;
    }

    public void setUser(boolean user) {
        isUser = user;
    }

    /**
     * Parses optionsJson into the cache on the first call and returns the cached list after that.
     * Later calls share one list instance, so changes made to it show up in later calls but not in
     * optionsJson.
     */
    public List<String> getOptions() {
        if (optionsList == null && optionsJson != null) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<String>>(){}.getType();
                optionsList = gson.fromJson(optionsJson, type);
            } catch (Exception e) {
                e.printStackTrace();
                optionsList = new ArrayList<>();
            }
        }
        // When both fields are null, a new empty list is returned each time and not cached, so
        // adding to it has no lasting effect.
        return optionsList != null ? optionsList : new ArrayList<>();
    }

    /**
     * Sets the cache and the JSON together: ["Yes", "No"] stores the list and the text
     * ["Yes","No"]. Passing null clears both, so getOptions then yields an empty list.
     */
    public void setOptions(List<String> options) {
        this.optionsList = options;
        if (options != null) {
            try {
                Gson gson = new Gson();
                this.optionsJson = gson.toJson(options);
            } catch (Exception e) {
                e.printStackTrace();
                // If Gson fails here, the JSON falls back to an empty array while the cache still
                // holds the given list, so the two disagree until the next setOptions.
                this.optionsJson = "[]";
            }
        } else {
            this.optionsJson = null;
        }
    }

    public String getOptionsJson() {
        return optionsJson;
    }

    public int getOptionsType() {
        return optionsType;
    }

    public void setOptionsType(int optionsType) {
        this.optionsType = optionsType;
    }

    public boolean isShowOptions() {
        return showOptions;
    }

    public void setShowOptions(boolean showOptions) {
        this.showOptions = showOptions;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getAssistantId() {
        return assistantId;
    }

    public void setAssistantId(long assistantId) {
        this.assistantId = assistantId;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public boolean isPlayingVoice() {
        return playingVoice;
    }

    public void setPlayingVoice(boolean playingVoice) {
        this.playingVoice = playingVoice;
    }

    public List<SessionLinkedAppInfo> getLinkedApps() {
        return linkedApps;
    }

    public void setLinkedApps(List<SessionLinkedAppInfo> linkedApps) {
        this.linkedApps = linkedApps;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }
}
