/*
 * Callbacks through which BotChatPresenter drives the chat screen: the loading indicator, login
 * expiry, the results of history loading, liking, sharing, task-status and history-upload
 * requests, and the streamed text reply, whose stages come through onTextSessionStream as a tp
 * code with its text.
 */
package com.telvelia.agent.ui.iview;

import com.nesun.xdroidmvp.mvp.IView;
import com.telvelia.agent.model.ChatMessage;
import com.telvelia.agent.model.UserTaskStatusModel;
import com.telvelia.agent.present.BotChatPresenter;

import java.util.List;

/** The chat screen, as BotChatPresenter reports to it (on the main thread). */
public interface IBotChatView extends IView<BotChatPresenter> {
    void showLoading();

    void hideLoading();

    /** 未登录或登录过期 */
    void onUnLoginOrTokenExpire();

    void onQueryChatHistoryDetailsFailed(String message);

    void onQueryChatHistoryDetailsSuccess(List<ChatMessage> messages, String boxId);

    void onUpdateSessionLikeSuccess(int position);

    void showError(String errorMessage);

    void onShareChatSuccess(String shareUrl);

    void onShareChatFailed();

    void getUserTaskStatusSuccess(UserTaskStatusModel data);

    void getUserTaskStatusFailed();

    void onTextSessionStart();

    /** tp: 1 回复开始, 2 追加内容, 3 回复结束, 4 回复异常 */
    void onTextSessionStream(int tp, String data);

    void onTextSessionInterrupt();

    void onUploadHistorySuccess();
}
