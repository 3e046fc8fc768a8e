/*
 * Drives the chat view's backend calls. Most requests go through post, which routes the envelope
 * by code: 401 to onUnLoginOrTokenExpire, 200 to the caller's success handler, and any other code
 * or a network failure to its failure handler. All of these run on the main thread and are dropped
 * once the view detaches. Text replies instead go through streamChat. It reports stages to
 * onTextSessionStream as 1 before the first chunk, 2 for each chunk, 3 on completion and 4 on
 * failure, and setTextTaskCancelled silences it and aborts the current call.
 */
package com.telvelia.agent.present;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.nesun.xdroidmvp.log.XLog;
import com.nesun.xdroidmvp.mvp.XPresent;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.Session;
import com.telvelia.agent.model.SessionModel;
import com.telvelia.agent.model.UserTaskStatusModel;
import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.ui.iview.IBotChatView;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 聊天界面的数据：用户额度、文本对话的流式回复、对话历史、点赞和分享。回调都在主线程交给界面。
 * The backend answers {"code":200,"msg":..,"data":..}; code 401 means the login is missing or expired.
 */
public class BotChatPresenter extends XPresent<IBotChatView> {
    private static final int CODE_OK = 200;
    private static final int CODE_UNAUTHORIZED = 401;
    private final Gson gson = new Gson();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written by the UI and read on OkHttp's thread, hence volatile. streamChat never resets it,
     * so it must be set back to false before the next reply or that reply will be suppressed.
     */
    private volatile boolean textTaskCancelled;
    /**
     * Only the latest streaming call is kept. Starting another overwrites it, so a cancel reaches
     * only the newest one.
     */
    private Call textCall;

    /** 查询用户的任务额度 */
    public void getUserTaskStatus() {
        post("user/taskStatus", new JsonObject(),
                answer -> getV().getUserTaskStatusSuccess(gson.fromJson(answer, UserTaskStatusModel.class)),
                msg -> getV().getUserTaskStatusFailed());
    }

    /** 点赞(1)或点踩(0) */
    public void updateLikeStatus(int status, ChatMessage message, int position) {
        JsonObject body = new JsonObject();
        body.addProperty("id", message.getId());
        body.addProperty("boxId", message.getBoxId());
        body.addProperty("status", status);
        post("history/like", body, answer -> {
            // Local flags change only after the server accepts. Status 1 sets like and clears
            // dislike, 0 does the reverse, and any other value clears both.
            message.setLike(status == 1);
            message.setDislike(status == 0);
            getV().onUpdateSessionLikeSuccess(position);
        }, msg -> getV().showError(msg));
    }

    /** 分享一问一答，成功后得到分享链接 */
    public void chatShare(ChatMessage userMessage, ChatMessage replyMessage) {
        JsonObject body = new JsonObject();
        // A null question is sent as an empty string, while replyMessage is required.
        body.addProperty("question", userMessage == null ? "" : userMessage.getContent());
        body.addProperty("answer", replyMessage.getContent());
        // Success expects data.url in the answer.
        post("chat/share", body, answer -> getV().onShareChatSuccess(answer.getAsJsonObject("data").get("url").getAsString()),
                msg -> getV().onShareChatFailed());
    }

    /** 取消正在执行的任务 */
    public void cancelTask(String sessionId) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionId", sessionId);
        post("session/cancel", body, answer -> XLog.d("任务已取消:" + sessionId), msg -> getV().showError(msg));
    }

    /** 对话的第一条消息：保存并由它生成对话标题 */
    public void addChatHistoryTitle(ChatMessage message) {
        // Null tasks make saveHistory leave both tasks and optionsType out of the body.
        saveHistory("history/addTitle", message, null, -1);
    }

    public void addChatHistory(ChatMessage message) {
        saveHistory("history/add", message, null, -1);
    }

    public void addChatHistory(ChatMessage message, List<SessionModel.Tasks> tasks, int optionsType) {
        saveHistory("history/add", message, tasks, optionsType);
    }

    private void saveHistory(String path, ChatMessage message, List<SessionModel.Tasks> tasks, int optionsType) {
        // The message's own fields form the body. tasks and optionsType are added only when a task
        // list is given.
        JsonObject body = gson.toJsonTree(message).getAsJsonObject();
        if (tasks != null) {
            body.add("tasks", gson.toJsonTree(tasks));
            body.addProperty("optionsType", optionsType);
        }
        post(path, body, answer -> {
            // The server's id is written back into the message, which updateLikeStatus later sends
            // as "id".
            message.setId(answer.getAsJsonObject("data").get("id").getAsLong());
            getV().onUploadHistorySuccess();
        }, msg -> XLog.e("保存对话记录失败:" + msg));
    }

    /** 查询一个对话(box)的全部消息 */
    public void queryChatHistoryDetails(String boxId) {
        JsonObject body = new JsonObject();
        body.addProperty("boxId", boxId);
        // The matching hideLoading runs on both the success and the failure path.
        getV().showLoading();
        post("history/details", body, answer -> {
            getV().hideLoading();
            // Gson needs a TypeToken here to keep the element type of the list.
            List<ChatMessage> messages = gson.fromJson(answer.get("data"), new TypeToken<List<ChatMessage>>() {
            }.getType());
            getV().onQueryChatHistoryDetailsSuccess(messages, boxId);
        }, msg -> {
            getV().hideLoading();
            getV().onQueryChatHistoryDetailsFailed(msg);
        });
    }

    /** 智能对话 (模型 0) */
    public void aiSelfTask(Session session) {
        streamChat("chat/aiSelf", session);
    }

    /** 对话 (模型 3 及其他) */
    public void chatTask(Session session) {
        streamChat("chat/chat", session);
    }

    /** 医疗健康 (模型 1) */
    public void medicalTask(Session session) {
        streamChat("chat/medical", session);
    }

    /** 标记文本回复已取消：之后到达的内容不再交给界面 */
    public void setTextTaskCancelled(boolean cancelled) {
        // The flag is set before cancel, so the onFailure or read exception that cancel causes
        // sees it and stays silent.
        textTaskCancelled = cancelled;
        // Read once into a local, so the field cannot change between the null check and the
        // cancel.
        Call call = textCall;
        if (cancelled && call != null) call.cancel();
    }

    /** The reply streams as lines "data:{"content":..}", then "data:[DONE]"; "data:{"error":..}" fails it. */
    private void streamChat(String path, Session session) {
        Call call = NesunApi.client().newCall(NesunApi.request(path, gson.toJson(session)));
        textCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!textTaskCancelled) onUi(v -> v.onTextSessionStream(4, null));
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    String type = r.header("Content-Type", "");
                    // The header defaults to empty, so a missing Content-Type also falls into this
                    // envelope branch.
                    if (!type.startsWith("text/event-stream")) {
                        // Not a stream: the backend's envelope, e.g. code 401 for a missing or expired login.
                        JsonObject answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
                        if (answer.get("code").getAsInt() == CODE_UNAUTHORIZED) {
                            onUi(IBotChatView::onUnLoginOrTokenExpire);
                        } else {
                            String msg = answer.has("msg") ? answer.get("msg").getAsString() : null;
                            onUi(v -> v.onTextSessionStream(4, msg));
                        }
                        return;
                    }
                    // Both posts go to the same main handler in order, so the view gets the start
                    // and stage 1 before any chunk.
                    onUi(IBotChatView::onTextSessionStart);
                    onUi(v -> v.onTextSessionStream(1, ""));
                    BufferedReader reader = new BufferedReader(r.body().charStream());
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Checked for each line, so a cancel stops delivery at the next line even
                        // before the aborted call fails.
                        if (textTaskCancelled) return;
                        if (!line.startsWith("data:")) continue;
                        // Drops the five-character prefix and trims. For example, "data:
                        // {"content":"Hi"}" yields {"content":"Hi"}, which is then sent as stage 2
                        // with "Hi".
                        String data = line.substring(5).trim();
                        if ("[DONE]".equals(data)) {
                            onUi(v -> v.onTextSessionStream(3, ""));
                            return;
                        }
                        JsonObject chunk = JsonParser.parseString(data).getAsJsonObject();
                        if (chunk.has("error")) {
                            String error = chunk.get("error").getAsString();
                            onUi(v -> v.onTextSessionStream(4, error));
                            return;
                        }
                        String content = chunk.get("content").getAsString();
                        onUi(v -> v.onTextSessionStream(2, content));
                    }
                    // The stream ended without [DONE], which is reported as a failure.
                    onUi(v -> v.onTextSessionStream(4, null));
                } catch (IOException | RuntimeException e) {
                    // This covers malformed chunks and the IOException that a cancel raises
                    // mid-read; the flag keeps the cancel case silent.
                    if (!textTaskCancelled) onUi(v -> v.onTextSessionStream(4, null));
                }
            }
        });
    }

    /** Posts a JSON body; success gets the whole answer, failure its message. */
    private void post(String path, JsonObject body, Consumer<JsonObject> onSuccess, Consumer<String> onFailure) {
        NesunApi.post(path, body, answer -> {
            // An answer can arrive after the view has detached; in that case nothing is called.
            if (getV() == null) return;
            int code = answer.get("code").getAsInt();
            if (code == CODE_UNAUTHORIZED) {
                getV().onUnLoginOrTokenExpire();
            } else if (code == CODE_OK) {
                onSuccess.accept(answer);
            } else {
                // A non-200 answer without msg gets a generic retry message.
                onFailure.accept(answer.has("msg") ? answer.get("msg").getAsString() : "请求失败，请重试");
            }
        }, message -> {
            if (getV() != null) onFailure.accept(message);
        });
    }

    /**
     * The view is checked again when the action runs, because it may detach between the post and
     * the run.
     */
    private void onUi(Consumer<IBotChatView> action) {
        main.post(() -> {
            if (getV() != null) action.accept(getV());
        });
    }
}
