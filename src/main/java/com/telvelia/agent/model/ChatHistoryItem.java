/*
 * Holds one earlier chat for the history list: its box id, title, model id and time. The class has
 * only getters, with no setters or constructor.
 */
package com.telvelia.agent.model;

import java.util.Date;

/** One earlier chat (box) in the history list. */
public class ChatHistoryItem {
    private String boxId;
    private String title;
    private int modelId;
    private Date timestamp;

    public String getBoxId() {
        return boxId;
    }

    public String getTitle() {
        return title;
    }

    public int getModelId() {
        return modelId;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
