/*
 * Binds TaskFragment's views and click handler once its layout is inflated. The constructor looks
 * up each view id in source, casts it, stores it in the fragment's field, and sends clicks on the
 * send, microphone and help views to clickEvent. unbind undoes this: it nulls the fragment's
 * fields and removes the three click listeners, and the binding cannot be used after that.
 */
package com.telvelia.agent.ui.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.telvelia.agent.widget.HintAnimEditText;
import com.hjq.shape.view.ShapeImageView;

public class TaskFragment_ViewBinding implements Unbinder {
  private TaskFragment target;

  /**
   * These three fields keep the clickable views so unbind can remove their listeners. Help has no
   * field in the fragment, so this is its only reference.
   */
  private View view7f09043d;

  private View view7f0903c8;

  private View view7f0901fe;

  @UiThread
  public TaskFragment_ViewBinding(final TaskFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from source or the view has a different
    // type, so a layout mismatch fails here at bind time.
    target.userMessageEt = Utils.findRequiredViewAsType(source, R.id.taskMessageEt, "field 'userMessageEt'", HintAnimEditText.class);
    target.taskTypeGroup = Utils.findRequiredViewAsType(source, R.id.taskTypeGroup, "field 'taskTypeGroup'", RadioGroup.class);
    target.chatRb = Utils.findRequiredViewAsType(source, R.id.chatRb, "field 'chatRb'", RadioButton.class);
    target.appRb = Utils.findRequiredViewAsType(source, R.id.appRb, "field 'appRb'", RadioButton.class);
    view = Utils.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'clickEvent'");
    target.sendButton = Utils.castView(view, R.id.sendButton, "field 'sendButton'", ShapeImageView.class);
    view7f09043d = view;
    // The library's debouncing listener filters rapid clicks before clickEvent applies its own
    // one-second check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radioButton, "field 'radioButton' and method 'clickEvent'");
    target.radioButton = Utils.castView(view, R.id.radioButton, "field 'radioButton'", ImageButton.class);
    view7f0903c8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
    target.textViewHello = Utils.findRequiredViewAsType(source, R.id.textViewHello, "field 'textViewHello'", TextView.class);
    target.textViewMainTitle = Utils.findRequiredViewAsType(source, R.id.textViewMainTitle, "field 'textViewMainTitle'", TextView.class);
    // The help view is looked up only to attach the click listener; no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.helpButton, "method 'clickEvent'");
    view7f0901fe = view;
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
    TaskFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userMessageEt = null;
    target.taskTypeGroup = null;
    target.chatRb = null;
    target.appRb = null;
    target.sendButton = null;
    target.radioButton = null;
    target.textViewHello = null;
    target.textViewMainTitle = null;

    // Removing the listeners means the views no longer hold the anonymous classes that capture the
    // fragment.
    view7f09043d.setOnClickListener(null);
    view7f09043d = null;
    view7f0903c8.setOnClickListener(null);
    view7f0903c8 = null;
    view7f0901fe.setOnClickListener(null);
    view7f0901fe = null;
  }
}
