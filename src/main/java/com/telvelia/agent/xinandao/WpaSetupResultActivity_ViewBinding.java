/*
 * Generated ButterKnife binder that looks up the app bar, toolbar and status bar view in the given
 * root, stores them on the activity, and wires the next button to the activity's clickEvent;
 * unbind reverses this and may run only once.
 */
package com.telvelia.agent.xinandao;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;

public class WpaSetupResultActivity_ViewBinding implements Unbinder {
  private WpaSetupResultActivity target;

  /**
   * Kept only so unbind can detach the click listener from the next button.
   */
  private View view7f090327;

  public WpaSetupResultActivity_ViewBinding(WpaSetupResultActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content must
    // already be set.
    this(target, target.getWindow().getDecorView());
  }

  public WpaSetupResultActivity_ViewBinding(final WpaSetupResultActivity target, View source) {
    this.target = target;

    View view;
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    view = Utils.findRequiredView(source, R.id.nextButton, "method 'clickEvent'");
    view7f090327 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so clickEvent runs
    // once per burst.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEvent(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WpaSetupResultActivity target = this.target;
    // A second unbind call throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appbar = null;
    target.toolbar = null;
    target.statusBarView = null;

    view7f090327.setOnClickListener(null);
    view7f090327 = null;
  }
}
