/*
 * Describes one assistant entry stored in table assistant: its name, task text, type, status,
 * trigger list and repeat schedule. Most members are plain getters and setters. The one piece of
 * logic turns the comma-separated repeatDays text into integers. Type and repeat-kind values are
 * given as int constants on the class. assistantType and repeatType are plain ints with no range
 * check, so any value can be set.
 */
package com.telvelia.agent.model;

import android.text.TextUtils;

import com.nesun.orm.db.annotation.PrimaryKey;
import com.nesun.orm.db.annotation.Table;
import com.nesun.orm.db.enums.AssignType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Table(value = "assistant")
public class Assistant {
    /**
     * Constants 1 to 3 for the type kinds; setAssistantType does not check its argument against
     * them.
     */
    public static final int TYPE_CLASSIFY = 1;
    public static final int TYPE_RECOMMEND = 2;
    public static final int TYPE_SCRIPT = 3;

    public static final int REPEAT_TYPE_ALL_DAY = 1; // 每天执行
    public static final int REPEAT_TYPE_WEEK = 2; // 每周几执行
    public static final int REPEAT_TYPE_ONE_DAY = 3;

    /**
     * Marked AUTO_INCREMENT; on a new instance it reads 0 until setId is called.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private long id;
    private String assistantName;
    private int reminderMethod;
    private String task;
    private int assistantType;
    /**
     * A new assistant starts with status 1 rather than the int default of 0.
     */
    private int status = 1;
    /**
     * triggersJson and triggers are set separately: setTriggers does not update triggersJson, and
     * setTriggersJson does not fill triggers. A caller that changes one must change the other
     * itself to keep them in step.
     */
    private String triggersJson;
    private List<AssistantsModel.Trigger> triggers;
    private int classify;
    private int remindState;
    private int repeatType;
    private String repeatDays;
    private int totalExecuteTimes;
    private String assistantGroup;
    private String imgUrl;
    private int showIndex;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAssistantGroup() {
        return assistantGroup;
    }

    public void setAssistantGroup(String assistantGroup) {
        this.assistantGroup = assistantGroup;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public List<AssistantsModel.Trigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<AssistantsModel.Trigger> triggers) {
        this.triggers = triggers;
    }

    public String getAssistantName() {
        return assistantName;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public int getReminderMethod() {
        return reminderMethod;
    }

    public void setReminderMethod(int reminderMethod) {
        this.reminderMethod = reminderMethod;
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        this.task = task;
    }

    public int getAssistantType() {
        return assistantType;
    }

    public void setAssistantType(int assistantType) {
        this.assistantType = assistantType;
    }

    public String getTriggersJson() {
        return triggersJson;
    }

    public void setTriggersJson(String triggersJson) {
        this.triggersJson = triggersJson;
    }

    public int getClassify() {
        return classify;
    }

    public void setClassify(int classify) {
        this.classify = classify;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(String repeatDays) {
        this.repeatDays = repeatDays;
    }

    public int getTotalExecuteTimes() {
        return totalExecuteTimes;
    }

    public void setTotalExecuteTimes(int totalExecuteTimes) {
        this.totalExecuteTimes = totalExecuteTimes;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public void setShowIndex(int showIndex) {
        this.showIndex = showIndex;
    }

    /**
     * Returns a new mutable list, empty when repeatDays is null or "". For example, "1,3,5" gives
     * [1, 3, 5] and "3" gives [3]. A piece that is not a plain integer, such as " 3" or "", makes
     * Integer.parseInt throw NumberFormatException. The exception is not caught here.
     */
    public List<Integer> parseRepeatDaysToIntList() {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(repeatDays)) {
            return list;
        }
        // String.split drops trailing empty pieces, so "1,3," gives [1, 3] and "," alone gives an
        // empty array and thus an empty list. A leading or doubled comma, such as ",3" or "1,,3",
        // leaves an empty piece and throws.
        if (repeatDays.contains(",")) {
            String[] repeatDaysArr = repeatDays.split(",");
            Arrays.stream(repeatDaysArr).forEach(e -> {
                list.add(Integer.parseInt(e));
            });
        } else {
            // With no comma the whole text is parsed as one integer, so a space-separated "3 5"
            // throws rather than giving two days.
            list.add(Integer.parseInt(repeatDays));
        }
        return list;
    }
}
