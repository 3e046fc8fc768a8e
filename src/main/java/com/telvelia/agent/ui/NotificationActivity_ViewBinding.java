/*
 * Binds the notification screen's toolbar, list, refresh layout, empty view and clear-all row to
 * its activity. Taps on the clear-all row go to the activity's clickEvent through a debouncing
 * listener. The clear-all view is also kept in a field of this binding, so unbind can detach its
 * listener after nulling the activity fields. unbind may run only once.
 */
package com.telvelia.agent.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class NotificationActivity_ViewBinding implements Unbinder {
  private NotificationActivity target;

  /**
   * Held apart from target.cleanAll so the listener can still be removed after the activity field
   * has been nulled.
   */
  private View cleanAllView;

  public NotificationActivity_ViewBinding(NotificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NotificationActivity_ViewBinding(final NotificationActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.cleanAll, "field 'cleanAll' and method 'clickEvent'");
    target.cleanAll = Utils.castView(view, R.id.cleanAll, "field 'cleanAll'", LinearLayout.class);
    cleanAllView = view;
    // ButterKnife's debouncing listener ignores repeat clicks that arrive before the main looper
    // re-enables it, so one double tap reaches clickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    NotificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.statusBarView = null;
    target.recyclerView = null;
    target.refreshLayout = null;
    target.emptyView = null;
    target.cleanAll = null;

    // Removing the listener also drops the anonymous class's reference to the activity.
    cleanAllView.setOnClickListener(null);
    cleanAllView = null;
  }
}
