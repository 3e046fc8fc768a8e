// Stand-in for the app's backend server, which can't be had here (test scope, 127.0.0.1 only). Sign-in and the
// language model are plain stand-ins: any non-empty account signs in, and replies are built from the user's own
// words (see PlannerStandIn for the agent's runs). The user task status answers no quota and not applied for every user; only a test's own call to
// grantQuota gives quota. History, likes and shares are stored and served for real.
package com.telvelia.agent.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Quota comes only from grantQuota: an account without a grant reads remainQty 0 and userLevel -1,
 * and applyStatus is -1 for every account, where the real backend keeps its own records.
 */
public class BackendStandIn {
    private static final String[] MODEL_NAMES = {"智能对话", "医疗健康", "", "法律咨询"};
    private final Gson gson = new Gson();
    private final HttpServer server;
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Integer> quota = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Box>> boxes = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> shares = new ConcurrentHashMap<>();
    private final AtomicLong ids = new AtomicLong(1000);
    private final PlannerStandIn planner = new PlannerStandIn();

    /** One chat of a user: its model, title (from the first question), time and messages. */
    public static class Box {
        public final String boxId;
        public int modelId;
        public String title;
        public long time;
        public final List<JsonObject> messages = new ArrayList<>();

        Box(String boxId) {
            this.boxId = boxId;
        }
    }

    public BackendStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Signs an account in, as the sign-in endpoint does; returns its token. */
    public String signIn(String account) {
        String token = "token-" + ids.incrementAndGet();
        tokens.put(token, account);
        return token;
    }

    /** A test's own call: the signed-in account gets this much quota. */
    public void grantQuota(String account, int remainQty) {
        quota.put(account, remainQty);
    }

    public Map<String, Box> boxesOf(String account) {
        return boxes.computeIfAbsent(account, k -> new LinkedHashMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/share/")) {
                JsonObject share = shares.get(path.substring("/share/".length()));
                if (share == null) send(exchange, 404, "text/plain", "not found");
                else send(exchange, 200, "text/html; charset=utf-8", "<p>" + share.get("question").getAsString()
                        + "</p><p>" + share.get("answer").getAsString() + "</p>");
                return;
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            if (path.equals("/user/login")) {
                login(exchange, body);
                return;
            }
            String account = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            if (account == null) {
                answer(exchange, 401, "未登录或登录已过期", null);
                return;
            }
            route(exchange, path, account, body);
        } catch (RuntimeException e) {
            answer(exchange, 500, "服务异常: " + e.getMessage(), null);
        }
    }

    protected void route(HttpExchange exchange, String path, String account, JsonObject body) throws IOException {
        switch (path) {
            case "/user/taskStatus": {
                int remain = quota.getOrDefault(account, 0);
                JsonObject data = new JsonObject();
                data.addProperty("userLevel", remain > 0 ? 0 : -1);
                data.addProperty("applyStatus", -1);
                data.addProperty("remainQty", remain);
                answer(exchange, 200, "ok", data);
                break;
            }
            case "/chat/aiSelf":
                streamReply(exchange, account, body, 0);
                break;
            case "/chat/medical":
                streamReply(exchange, account, body, 1);
                break;
            case "/chat/chat":
                streamReply(exchange, account, body, 3);
                break;
            case "/session/cancel":
                answer(exchange, 200, "ok", null);
                break;
            case "/session/run": {
                // A run only spends one unit of granted quota, never going below zero. Its events
                // come from PlannerStandIn's keyword rules, not from the backend's planner.
                quota.computeIfPresent(account, (k, v) -> Math.max(0, v - 1));
                JsonObject data = new JsonObject();
                data.add("events", planner.plan(body));
                answer(exchange, 200, "ok", data);
                break;
            }
            case "/history/addTitle":
            case "/history/add":
                answer(exchange, 200, "ok", addHistory(account, body, path.endsWith("Title")));
                break;
            case "/history/details": {
                Box box = boxesOf(account).get(body.get("boxId").getAsString());
                JsonArray list = new JsonArray();
                if (box != null) box.messages.forEach(list::add);
                answer(exchange, 200, "ok", list);
                break;
            }
            case "/history/list": {
                List<Box> list = new ArrayList<>(boxesOf(account).values());
                list.sort((a, b) -> Long.compare(b.time, a.time));
                JsonArray items = new JsonArray();
                for (Box box : list) {
                    JsonObject item = new JsonObject();
                    item.addProperty("boxId", box.boxId);
                    item.addProperty("title", box.title);
                    item.addProperty("modelId", box.modelId);
                    item.add("timestamp", gson.toJsonTree(new java.util.Date(box.time)));
                    items.add(item);
                }
                answer(exchange, 200, "ok", items);
                break;
            }
            case "/history/delete":
                boxesOf(account).remove(body.get("boxId").getAsString());
                answer(exchange, 200, "ok", null);
                break;
            case "/history/like": {
                JsonObject message = findMessage(account, body.get("boxId").getAsString(), body.get("id").getAsLong());
                if (message == null) {
                    answer(exchange, 404, "消息不存在", null);
                    break;
                }
                int status = body.get("status").getAsInt();
                message.addProperty("isLike", status == 1);
                message.addProperty("isDislike", status == 0);
                answer(exchange, 200, "ok", null);
                break;
            }
            case "/chat/share": {
                String id = String.valueOf(ids.incrementAndGet());
                shares.put(id, body);
                JsonObject data = new JsonObject();
                data.addProperty("url", baseUrl() + "share/" + id);
                answer(exchange, 200, "ok", data);
                break;
            }
            default:
                answer(exchange, 404, "no such endpoint: " + path, null);
        }
    }

    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        // Any non-empty trimmed account signs in, with no password or other check, and its userId
        // is just the account with a "u-" prefix; the real sign-in is not imitated beyond that.
        String account = body.has("account") ? body.get("account").getAsString().trim() : "";
        if (account.isEmpty()) {
            answer(exchange, 400, "账号不能为空", null);
            return;
        }
        String token = signIn(account);
        JsonObject data = new JsonObject();
        data.addProperty("userId", "u-" + account);
        data.addProperty("token", token);
        answer(exchange, 200, "ok", data);
    }

    /** The language model's part: a reply made from the question, streamed in short chunks. */
    private void streamReply(HttpExchange exchange, String account, JsonObject body, int modelId) throws IOException {
        String question = body.has("sessionInfo") ? body.get("sessionInfo").getAsString() : "";
        quota.computeIfPresent(account, (k, v) -> Math.max(0, v - 1));
        // The reply only echoes the question inside a fixed frame naming the model, in place of
        // the backend's language model. It is sent as six-character data lines and closed by a
        // [DONE] line.
        String reply = "【" + MODEL_NAMES[modelId] + "】关于「" + question + "」，这是我的回答：" + question + "。";
        exchange.getResponseHeaders().set("Content-Type", "text/event-stream; charset=utf-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < reply.length(); i += 6) {
                JsonObject chunk = new JsonObject();
                chunk.addProperty("content", reply.substring(i, Math.min(reply.length(), i + 6)));
                out.write(("data:" + chunk + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
            out.write("data:[DONE]\n".getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject addHistory(String account, JsonObject message, boolean withTitle) {
        String boxId = message.get("boxId").getAsString();
        Box box = boxesOf(account).computeIfAbsent(boxId, Box::new);
        long id = ids.incrementAndGet();
        message.addProperty("id", id);
        box.modelId = message.has("modelId") ? message.get("modelId").getAsInt() : 99;
        box.time = System.currentTimeMillis();
        if (withTitle || box.title == null) box.title = message.get("content").getAsString();
        box.messages.add(message);
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        return data;
    }

    private JsonObject findMessage(String account, String boxId, long id) {
        Box box = boxesOf(account).get(boxId);
        if (box == null) return null;
        for (JsonObject m : box.messages) if (m.get("id").getAsLong() == id) return m;
        return null;
    }

    protected void answer(HttpExchange exchange, int code, String msg, JsonElement data) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("code", code);
        result.addProperty("msg", msg);
        if (data != null) result.add("data", data);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(result));
    }

    static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
