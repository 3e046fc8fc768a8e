/*
 * Binds the accessibility-permission tip screen's views to its activity and wires the start button
 * and the back button to the activity's clickEvent through debouncing listeners. The start button
 * is both a field and a click source. The back button only gets a listener, so this binding is the
 * only place it is held. unbind nulls the activity's five fields, then detaches both listeners,
 * and throws if run a second time.
 */
package com.telvelia.agent.ui;

import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.telvelia.agent.widget.ExpandableTextView;
import com.google.android.material.appbar.AppBarLayout;

public class PermissionAccTipActivity_ViewBinding implements Unbinder {
  private PermissionAccTipActivity target;

  private View startAccessBtnView;

  private View backButtonView;

  public PermissionAccTipActivity_ViewBinding(PermissionAccTipActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public PermissionAccTipActivity_ViewBinding(final PermissionAccTipActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    // The lookup message names both the field and the method, so a missing startAccessBtn reports
    // both bindings it breaks.
    view = Utils.findRequiredView(source, R.id.startAccessBtn, "field 'startAccessBtn' and method 'clickEvent'");
    target.startAccessBtn = Utils.castView(view, R.id.startAccessBtn, "field 'startAccessBtn'", Button.class);
    startAccessBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.permissionTop2 = Utils.findRequiredViewAsType(source, R.id.permissionTop2, "field 'permissionTop2'", ExpandableTextView.class);
    // No activity field receives the back button; backButtonView is the only reference kept for
    // clearing its listener.
    view = Utils.findRequiredView(source, R.id.backButton, "method 'clickEvent'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    PermissionAccTipActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.statusBarView = null;
    target.startAccessBtn = null;
    target.permissionTop2 = null;

    // Both saved views are used here, so unbind relies on the constructor having completed.
    startAccessBtnView.setOnClickListener(null);
    startAccessBtnView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
