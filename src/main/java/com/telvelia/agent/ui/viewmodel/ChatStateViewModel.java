package com.telvelia.agent.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import com.telvelia.agent.model.ChatMessage;

import java.util.ArrayList;
import java.util.List;

/** Chat state that outlives the chat screen's view. */
public class ChatStateViewModel extends ViewModel {
    private final List<ChatMessage> messageList = new ArrayList<>();
    public String currentBoxId;
    public String currentSessionId;
    public String userInputDraft;
    public boolean isActioning;
    public int currentModelType = 99;
    public boolean isSupplement;
    public boolean isTaskImport;
    public String taskImportJson;
    public int taskImportIndex;

    /** The same list every time: the message adapter is built on it. */
    public List<ChatMessage> getMessageList() {
        return messageList;
    }
}
