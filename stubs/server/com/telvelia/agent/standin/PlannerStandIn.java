// Stand-in for the backend's task planner (test scope), which can't be had here. Its plans are built from the
// instruction itself: "A还是B" asks the user to choose, "A然后B" proposes a task list, a booking ("订") without a
// number asks for the time, "随便…" finds no task; anything else is analysed and done. It remembers each session,
// so a choice, a supplement, an edited task list, an imported run and a retry go on with the same session.
package com.telvelia.agent.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlannerStandIn {
    private final Map<String, String> instructions = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> taskLists = new ConcurrentHashMap<>();
    private final Map<String, Boolean> askedSupplement = new ConcurrentHashMap<>();

    /** The events of one run of a session, in order. */
    public JsonArray plan(JsonObject session) {
        String id = session.get("sessionId").getAsString();
        String info = text(session, "sessionInfo");
        if (flag(session, "chooseTask")) {
            String choice = text(session, "chooseInfo");
            return events(event("SESSION_SPLIT", "用户选择：" + choice), event("SESSION_SUCCESS", "已为您完成：" + choice));
        }
        if (flag(session, "runRetryTask")) {
            return events(event("SESSION_SPLIT", "重新分析：" + instructions.get(id)),
                    event("SESSION_SUCCESS", "已重新执行：" + instructions.get(id)));
        }
        if (flag(session, "runImportTask")) {
            return events(event("SESSION_SUCCESS", "已完成 " + taskLists.get(id).size() + " 项任务"));
        }
        if (flag(session, "importTask")) {
            JsonArray tasks = JsonParser.parseString(text(session, "importTaskInfo")).getAsJsonArray();
            int index = session.get("importTaskIndex").getAsInt();
            if (index >= 0) tasks.get(index).getAsJsonObject().addProperty("taskInfo", info);
            else tasks.add(task(tasks.size(), info));
            return proposeTasks(id, tasks);
        }
        if (askedSupplement.remove(id) != null) {
            String original = instructions.get(id);
            return events(event("SESSION_SPLIT", original + "，" + info), event("SESSION_SUCCESS", "已为您完成：" + original + "（" + info + "）"));
        }
        // Only a fresh instruction is stored as the session's text. The keyword tests below stand
        // in for the planner's own analysis and are tried in this order, so "A然后B还是C" is treated
        // as a choice.
        instructions.put(id, info);
        if (info.contains("还是")) {
            JsonArray options = new JsonArray();
            // Options are the text after the first 选, split on 还是: "帮我选咖啡还是茶" gives 咖啡 and 茶. With
            // no 选, indexOf gives -1, so the whole text is split.
            for (String option : info.substring(info.indexOf('选') + 1).split("还是")) options.add(option);
            JsonObject choose = event("SESSION_USER_CHOOSE", null);
            choose.add("messageList", options);
            choose.addProperty("messageListType", 1);
            return events(choose);
        }
        if (info.contains("然后")) {
            JsonArray tasks = new JsonArray();
            for (String step : info.split("然后")) tasks.add(task(tasks.size(), step));
            return proposeTasks(id, tasks);
        }
        if (info.contains("订") && !info.matches(".*\\d.*")) {
            askedSupplement.put(id, true);
            return events(event("SESSION_USER_SUPPLEMENT", "请问您要预订哪一天？"));
        }
        if (info.startsWith("随便")) {
            return events(event("THINKING_TASK_CREATED_NULL", null));
        }
        return events(event("SESSION_SPLIT", info), event("SESSION_SUCCESS", "已完成：" + info));
    }

    private JsonArray proposeTasks(String id, JsonArray tasks) {
        taskLists.put(id, tasks);
        JsonArray lines = new JsonArray();
        for (int i = 0; i < tasks.size(); i++) lines.add((i + 1) + ". " + tasks.get(i).getAsJsonObject().get("taskInfo").getAsString());
        JsonObject choose = event("SESSION_USER_CHOOSE", null);
        choose.add("messageList", lines);
        choose.addProperty("messageListType", 2);
        choose.add("tasks", tasks);
        return events(event("SESSION_SPLIT", "拆分为 " + tasks.size() + " 项任务"), choose, event("THINKING_TASK_CREATED", null));
    }

    private static JsonObject task(int index, String info) {
        JsonObject task = new JsonObject();
        task.addProperty("taskId", "t" + index);
        task.addProperty("taskIndex", index);
        task.addProperty("taskInfo", info);
        task.addProperty("taskType", "app");
        return task;
    }

    private static JsonObject event(String type, String message) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        if (message != null) event.addProperty("message", message);
        return event;
    }

    private static JsonArray events(JsonObject... events) {
        JsonArray array = new JsonArray();
        for (JsonObject e : events) array.add(e);
        return array;
    }

    private static boolean flag(JsonObject session, String name) {
        return session.has(name) && session.get(name).getAsBoolean();
    }

    private static String text(JsonObject session, String name) {
        return session.has(name) && !session.get(name).isJsonNull() ? session.get(name).getAsString() : "";
    }
}
