/*
 * Binds the main screen's tab layout and custom view pager to its activity fields and nulls them
 * on unbind. The tabs are looked up under the id mainTabLayout, not tabLayout, while the pager
 * uses viewPager.
 */
package com.telvelia.agent.ui;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.telvelia.agent.widget.CustomViewPager;
import com.google.android.material.tabs.TabLayout;

public class NewMainActivity_ViewBinding implements Unbinder {
  private NewMainActivity target;

  public NewMainActivity_ViewBinding(NewMainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public NewMainActivity_ViewBinding(NewMainActivity target, View source) {
    this.target = target;

    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.mainTabLayout, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", CustomViewPager.class);
  }

  @Override
  public void unbind() {
    NewMainActivity target = this.target;
    // Only one unbind is allowed, since target is nulled right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
  }
}
