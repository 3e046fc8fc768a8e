/*
 * Carries one message on the app's bus: a type code plus an optional payload. The payload can be
 * text, a message list with its list type, a model id, tasks or a dialog flag. Each constructor
 * sets the type and one payload shape; modelId, tasks and showDialog are set afterwards through
 * setters. Fields left unset stay null, 0 or false.
 */
package com.telvelia.agent.bus;

import com.telvelia.agent.model.SessionModel;

import java.util.List;

/** An event on the app's bus; type is a BusTypeEnum value. */
public class BusEvent {
    /**
     * Has no setter, so an event keeps the type it was built with.
     */
    private int type;
    private String message;
    private int modelId;
    private int messageListType;
    /**
     * Stored as given; the event keeps the caller's list rather than a copy.
     */
    private List<String> messageList;
    private List<SessionModel.Tasks> tasks;
    private boolean showDialog;

    public BusEvent(int type) {
        this.type = type;
    }

    public BusEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public BusEvent(int type, int messageListType, List<String> messageList) {
        this.type = type;
        this.messageListType = messageListType;
        this.messageList = messageList;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getMessageListType() {
        return messageListType;
    }

    public List<String> getMessageList() {
        return messageList;
    }

    public List<SessionModel.Tasks> getTasks() {
        return tasks;
    }

    public void setTasks(List<SessionModel.Tasks> tasks) {
        this.tasks = tasks;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
