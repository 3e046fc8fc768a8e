/*
 * Shows the user's chat history and lets the user reopen or delete an entry. initData attaches the
 * adapter to the items list, then requests history/list and replaces the list contents with the
 * parsed data array. A delete goes to history/delete and removes the row locally only after a code
 * 200 reply. Both paths end in showItems, which refreshes the adapter and toggles the empty view.
 * Picking an entry posts a bus event carrying its boxId and modelId, then closes the screen.
 */
package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nesun.xdroidmvp.event.BusProvider;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.adapter.ChatHistoryAdapter;
import com.telvelia.agent.bus.BusEvent;
import com.telvelia.agent.enums.BusTypeEnum;
import com.telvelia.agent.model.ChatHistoryItem;
import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.util.ToolbarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** 对话历史：列出用户的对话（最新的在前），点击回到该对话，也可删除 */
public class ChatHistoryActivity extends XActivity implements ChatHistoryAdapter.OnHistoryItemClickListener {
    /**
     * Changed in place with clear, addAll and remove and never reassigned, so the instance given
     * to the adapter in initData is always the one that changes.
     */
    private final List<ChatHistoryItem> items = new ArrayList<>();
    private ChatHistoryAdapter adapter;
    private View emptyView;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ChatHistoryActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_history;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, findViewById(R.id.toolbar), findViewById(R.id.appbar), findViewById(R.id.statusBarView),
                getString(R.string.title_chat_history));
        emptyView = findViewById(R.id.historyEmptyView);
        RecyclerView list = findViewById(R.id.historyRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChatHistoryAdapter(items, this);
        adapter.setOnHistoryItemClickListener(this);
        list.setAdapter(adapter);
        // Sent only after the adapter and emptyView are set, so showItems in the callback can use
        // both; the request body is an empty JSON object.
        call("history/list", new JsonObject(), answer -> {
            // The TypeToken keeps the element type ChatHistoryItem, which generic erasure would
            // otherwise lose when parsing the data array.
            List<ChatHistoryItem> loaded = new Gson().fromJson(answer.get("data"), new TypeToken<List<ChatHistoryItem>>() {
            }.getType());
            // Cleared before addAll, so a repeated load replaces the rows instead of appending
            // duplicates.
            items.clear();
            items.addAll(loaded);
            showItems();
        });
    }

    @Override
    public void onHistoryItemClick(ChatHistoryItem item) {
        // The boxId is the event payload and the modelId is set separately; finish() then closes
        // this screen right after the event is posted.
        BusEvent event = new BusEvent(BusTypeEnum.CREATE_NEW_CHAT_FROM_HISTORY.getValue(), item.getBoxId());
        event.setModelId(item.getModelId());
        BusProvider.getBus().post(event);
        finish();
    }

    @Override
    public void onHistoryItemDelete(ChatHistoryItem item) {
        JsonObject body = new JsonObject();
        body.addProperty("boxId", item.getBoxId());
        call("history/delete", body, answer -> {
            // Runs only on a code 200 reply; any failure leaves the row in place and shows a toast
            // through call.
            items.remove(item);
            showItems();
        });
    }

    private void showItems() {
        adapter.notifyDataSetChanged();
        // For example, deleting the last remaining entry makes items empty, so the empty view
        // becomes visible.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** A backend call whose failure is shown as a toast. */
    private void call(String path, JsonObject body, Consumer<JsonObject> onSuccess) {
        // There are two failure routes: a reply whose code is not 200 toasts its msg field, and
        // the transport failure callback toasts its message string directly. onSuccess sees only
        // replies with code 200.
        NesunApi.post(path, body, answer -> {
            if (answer.get("code").getAsInt() == 200) onSuccess.accept(answer);
            else ToastUtil.toastUi(answer.get("msg").getAsString());
        }, ToastUtil::toastUi);
    }

    @Override
    public Object newP() {
        return null;
    }
}
