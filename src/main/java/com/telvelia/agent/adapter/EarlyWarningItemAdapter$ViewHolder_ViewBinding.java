/*
 * Binds and clears the five view fields of EarlyWarningItemAdapter.ViewHolder through ButterKnife.
 * The constructor looks up each id in the inflated row, and unbind nulls those fields.
 */
package com.telvelia.agent.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.telvelia.agent.R;

public class EarlyWarningItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EarlyWarningItemAdapter.ViewHolder target;

  public EarlyWarningItemAdapter$ViewHolder_ViewBinding(EarlyWarningItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view is not the given
    // type, so the layout must contain every bound id.
    target.llItemTitle = Utils.findRequiredViewAsType(source, R.id.llItemTitle, "field 'llItemTitle'", LinearLayout.class);
    target.tvItemTitle = Utils.findRequiredViewAsType(source, R.id.tvItemTitle, "field 'tvItemTitle'", TextView.class);
    target.itemName = Utils.findRequiredViewAsType(source, R.id.itemName, "field 'itemName'", TextView.class);
    target.itemAttr1 = Utils.findRequiredViewAsType(source, R.id.itemAttr1, "field 'itemAttr1'", TextView.class);
    target.itemAttr2 = Utils.findRequiredViewAsType(source, R.id.itemAttr2, "field 'itemAttr2'", TextView.class);
  }

  @Override
  public void unbind() {
    EarlyWarningItemAdapter.ViewHolder target = this.target;
    // The target is cleared after the first call, so calling unbind a second time throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llItemTitle = null;
    target.tvItemTitle = null;
    target.itemName = null;
    target.itemAttr1 = null;
    target.itemAttr2 = null;
  }
}
