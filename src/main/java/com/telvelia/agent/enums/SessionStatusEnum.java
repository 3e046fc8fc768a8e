package com.telvelia.agent.enums;

/**
 * Status of a stored Session: pending until the task service records its outcome, or waits for the user's choice
 * (a choice puts it back to pending).
 */
public enum SessionStatusEnum {
    SESSION_DEFAULT(0, "待执行"),
    SESSION_SUCCESS(1, "执行成功"),
    SESSION_FAILED(2, "执行失败"),
    SESSION_CANCEL(3, "已取消"),
    SESSION_OVERTIME(4, "执行超时"),
    SESSION_WAITING(5, "等待用户回复"),
    ;

    private final int value;
    private final String description;

    SessionStatusEnum(int value, String description) {
        this.value = value;
        this.description = description;
    }

    public int getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
