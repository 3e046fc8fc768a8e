package com.telvelia.agent.model;

/** An app that a task linked to: its package, and the link copied from it. */
public class SessionLinkedAppInfo {
    private String packageName;
    private String linkedUrl;

    public String getPackageName() {
        return packageName;
    }

    public String getLinkedUrl() {
        return linkedUrl;
    }

    public void setLinkedUrl(String linkedUrl) {
        this.linkedUrl = linkedUrl;
    }
}
