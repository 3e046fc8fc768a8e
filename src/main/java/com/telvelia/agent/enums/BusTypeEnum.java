package com.telvelia.agent.enums;

/**
 * Events of the agent chat and its task service, posted on BusProvider.getBus(). Codes run from 2001 upward and
 * are stored in ChatMessage.eventType, so an existing code never changes. The descriptions of the session
 * outcomes are shown to the user when an event brings no text of its own.
 */
public enum BusTypeEnum {
    SEND_ACTION(2001, "发送指令"),
    MODE_COMMAND_AUDIO(2002, "语音输入指令"),
    MODE_COMMAND_PERMISSION(2003, "权限授予后重新发送"),
    MODE_COMMAND_RESULT(2004, "指令执行结果"),
    MODE_COMMAND_RESULT_SUCCESS(2005, "指令执行成功"),
    MODE_SESSION_FROM_INDEX(2006, "首页发起的会话"),
    MODE_SESSION_FROM_ASSISTANT(2007, "助理发起的会话"),
    MODE_COMMAND_CLIPBOARD(2008, "读取剪贴板链接"),
    CREATE_NEW_CHAT(2009, "新建对话"),
    CREATE_NEW_CHAT_FROM_HISTORY(2010, "打开历史对话"),
    TASK_CREATED(2011, "任务已创建"),
    SESSION_START(2012, "会话开始执行"),
    SESSION_SUCCESS(2013, "任务执行完成"),
    SESSION_FAILED(2014, "任务执行失败"),
    SESSION_CANCEL(2015, "任务已取消"),
    SESSION_SPLIT(2016, "正在分析您的需求"),
    SESSION_STREAM_START(2017, "会话流开始"),
    SESSION_STREAM_RUNNING(2018, "会话流输出中"),
    SESSION_STREAM_FINISH(2019, "会话流结束"),
    SESSION_STREAM_FAILED(2020, "会话流异常"),
    SESSION_USER_CHOOSE(2021, "请用户选择"),
    SESSION_USER_SUPPLEMENT(2022, "请用户补充信息"),
    SESSION_TASK_SESSION(2023, "确认用户需求"),
    THINKING_TASK_CREATED(2024, "思考完成，已生成任务"),
    THINKING_TASK_CREATED_NULL(2025, "抱歉，暂时无法为您生成可执行的任务"),
    THINKING_STREAM_START(2026, "思考流开始"),
    THINKING_STREAM_RUNNING(2027, "思考流输出中"),
    THINKING_STREAM_FINISH(2028, "思考流结束"),
    THINKING_STREAM_FAILED(2029, "思考流异常"),
    SEND_MESSAGE_TO_USER(2030, "发送消息给用户"),
    STOP_MEDIA_PROJECTION(2031, "停止屏幕录制"),
    TOKEN_EXPIRED(2032, "Token过期"),
    GUIDE_SHOW(2033, "显示新手引导"),
    KEYBOARD_SHOW(2034, "键盘弹出"),
    KEYBOARD_HIND(2035, "键盘收起"),
    CHAT_STREAM_FINISH(2036, "对话流结束"),
    ;

    private final int value;
    private final String description;

    BusTypeEnum(int value, String description) {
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
