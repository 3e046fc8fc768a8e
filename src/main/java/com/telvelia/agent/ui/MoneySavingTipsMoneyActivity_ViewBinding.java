/*
 * Binds the money-saving tips screen's views to fields of its activity and clears them again, in
 * the ButterKnife view-binding pattern. The one-argument constructor searches the window's decor
 * view. The two-argument constructor looks up each view by id under the given root and casts it,
 * failing at once if any view is absent. unbind nulls every field so the activity stops holding
 * views, and it may run only once.
 */
package com.telvelia.agent.ui;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class MoneySavingTipsMoneyActivity_ViewBinding implements Unbinder {
  private MoneySavingTipsMoneyActivity target;

  public MoneySavingTipsMoneyActivity_ViewBinding(MoneySavingTipsMoneyActivity target) {
    // Delegates with the decor view, so the activity's content view must already be set before
    // this binding is built.
    this(target, target.getWindow().getDecorView());
  }

  public MoneySavingTipsMoneyActivity_ViewBinding(MoneySavingTipsMoneyActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    target.saveMoneyRefreshLayout = Utils.findRequiredViewAsType(source, R.id.saveMoneyRefreshLayout, "field 'saveMoneyRefreshLayout'", SmartRefreshLayout.class);
    target.saveMoneyRecyclerView = Utils.findRequiredViewAsType(source, R.id.saveMoneyRecyclerView, "field 'saveMoneyRecyclerView'", RecyclerView.class);
    target.noDataLayout = Utils.findRequiredViewAsType(source, R.id.noDataLayout, "field 'noDataLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    MoneySavingTipsMoneyActivity target = this.target;
    // A second unbind throws instead of silently repeating the clear, because target is nulled on
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.appbar = null;
    target.statusBarView = null;
    target.saveMoneyRefreshLayout = null;
    target.saveMoneyRecyclerView = null;
    target.noDataLayout = null;
  }
}
