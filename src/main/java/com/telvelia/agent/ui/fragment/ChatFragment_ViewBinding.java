/*
 * Binds ChatFragment's view fields and click handlers to a supplied root view, and releases them
 * on unbind. The constructor resolves each required id and casts it to the field type. For the
 * seven clickable views it stores the view privately and installs a debouncing listener that
 * forwards to target.clickEvent. newButton and historyButton get listeners but no target field.
 * unbind throws if called twice, nulls every target field, then detaches the seven listeners
 * through the stored views.
 */
package com.telvelia.agent.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.view.ShapeImageView;
import com.telvelia.agent.widget.RoundRobotAvatarView;

public class ChatFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind uses it to detect a repeated call.
   */
  private ChatFragment target;

  /**
   * The private view fields hold the click targets, so their listeners can be detached after the
   * matching target fields are nulled.
   */
  private View viewDeleteButton;

  private View viewNewButton;

  private View viewHistoryButton;

  private View viewSendButton;

  private View viewRadioButton;

  private View viewLinearLayoutInput;

  private View viewTaskImportClean;

  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The field name starts with a capital letter and matches the id of the same spelling.
    target.LinearLayoutScrollToBottom = Utils.findRequiredViewAsType(source, R.id.LinearLayoutScrollToBottom, "field 'LinearLayoutScrollToBottom'", LinearLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    // statusBarView is cast to plain View only.
    target.statusBarView = Utils.findRequiredViewAsType(source, R.id.statusBarView, "field 'statusBarView'", View.class);
    target.taskImportLayout = Utils.findRequiredViewAsType(source, R.id.taskImportLayout, "field 'taskImportLayout'", RelativeLayout.class);
    target.taskImportText = Utils.findRequiredViewAsType(source, R.id.taskImportText, "field 'taskImportText'", TextView.class);
    // taskImportClean is both a field and a click target, so one lookup supplies both.
    view = Utils.findRequiredView(source, R.id.taskImportClean, "field 'taskImportClean' and method 'clickEvent'");
    target.taskImportClean = Utils.castView(view, R.id.taskImportClean, "field 'taskImportClean'", ImageView.class);
    viewTaskImportClean = view;
    // Every listener forwards the clicked view to the same clickEvent, so any dispatch there must
    // work from the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    // The nestedScrollView field is bound to id nestedScrollView2; the field name and the id
    // differ.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView2, "field 'nestedScrollView'", NestedScrollView.class);
    target.textViewHello = Utils.findRequiredViewAsType(source, R.id.textViewHello, "field 'textViewHello'", TextView.class);
    target.textViewHello2 = Utils.findRequiredViewAsType(source, R.id.textViewHello2, "field 'textViewHello2'", TextView.class);
    target.roundRobotAvatarView = Utils.findRequiredViewAsType(source, R.id.roundRobotAvatarView, "field 'roundRobotAvatarView'", RoundRobotAvatarView.class);
    target.recyclerViewBotTips = Utils.findRequiredViewAsType(source, R.id.recyclerViewBotTips, "field 'recyclerViewBotTips'", RecyclerView.class);
    target.actionRecyclerView = Utils.findRequiredViewAsType(source, R.id.actionRecyclerView, "field 'actionRecyclerView'", RecyclerView.class);
    target.linearLayoutBotTips3 = Utils.findRequiredViewAsType(source, R.id.linearLayoutBotTips3, "field 'linearLayoutBotTips3'", LinearLayout.class);
    target.linearLayout_bot_input = Utils.findRequiredViewAsType(source, R.id.linearLayout_bot_input, "field 'linearLayout_bot_input'", LinearLayout.class);
    target.linearLayoutInputBack = Utils.findRequiredViewAsType(source, R.id.linearLayoutInputBack, "field 'linearLayoutInputBack'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.linearLayoutInput, "field 'linearLayoutInput' and method 'clickEvent'");
    target.linearLayoutInput = Utils.castView(view, R.id.linearLayoutInput, "field 'linearLayoutInput'", LinearLayout.class);
    viewLinearLayoutInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    target.userMessageEt = Utils.findRequiredViewAsType(source, R.id.userMessageEt, "field 'userMessageEt'", EditText.class);
    target.logoTV = Utils.findRequiredViewAsType(source, R.id.logoTV, "field 'logoTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'clickEvent'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", ShapeImageView.class);
    viewSendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radioButton, "field 'radioButton' and method 'clickEvent'");
    target.radioButton = Utils.castView(view, R.id.radioButton, "field 'radioButton'", ImageButton.class);
    viewRadioButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'clickEvent'");
    target.deleteButton = Utils.castView(view, R.id.deleteButton, "field 'deleteButton'", ImageButton.class);
    viewDeleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    target.lottieAnimationView = Utils.findRequiredViewAsType(source, R.id.lottieAnimationView, "field 'lottieAnimationView'", LottieAnimationView.class);
    target.scrollToBottomButton = Utils.findRequiredViewAsType(source, R.id.scrollToBottomButton, "field 'scrollToBottomButton'", ImageView.class);
    // newButton and historyButton are bound for clicks only; ChatFragment has no field for them.
    view = Utils.findRequiredView(source, R.id.newButton, "method 'clickEvent'");
    viewNewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.historyButton, "method 'clickEvent'");
    viewHistoryButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // A second call throws IllegalStateException here, before it can reach the already-null view
    // fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.LinearLayoutScrollToBottom = null;
    target.appbar = null;
    target.statusBarView = null;
    target.taskImportLayout = null;
    target.taskImportText = null;
    target.taskImportClean = null;
    target.nestedScrollView = null;
    target.textViewHello = null;
    target.textViewHello2 = null;
    target.roundRobotAvatarView = null;
    target.recyclerViewBotTips = null;
    target.actionRecyclerView = null;
    target.linearLayoutBotTips3 = null;
    target.linearLayout_bot_input = null;
    target.linearLayoutInputBack = null;
    target.linearLayoutInput = null;
    target.userMessageEt = null;
    target.logoTV = null;
    target.sendButton = null;
    target.radioButton = null;
    target.deleteButton = null;
    target.lottieAnimationView = null;
    target.scrollToBottomButton = null;

    // Listeners are detached through the stored views, because the target fields were nulled above
    // and no longer reach these views.
    viewDeleteButton.setOnClickListener(null);
    viewDeleteButton = null;
    viewNewButton.setOnClickListener(null);
    viewNewButton = null;
    viewHistoryButton.setOnClickListener(null);
    viewHistoryButton = null;
    viewSendButton.setOnClickListener(null);
    viewSendButton = null;
    viewRadioButton.setOnClickListener(null);
    viewRadioButton = null;
    viewLinearLayoutInput.setOnClickListener(null);
    viewLinearLayoutInput = null;
    viewTaskImportClean.setOnClickListener(null);
    viewTaskImportClean = null;
  }
}
