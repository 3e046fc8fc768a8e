package com.telvelia.agent.model;

/** The backend's list of assistants. */
public class AssistantsModel extends BaseModel {
    /** One trigger (schedule) of an assistant. */
    public static class Trigger {
    }
}
