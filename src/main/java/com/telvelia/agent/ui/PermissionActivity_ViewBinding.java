/*
 * Binds PermissionActivity's view fields and click handlers to its layout, and undoes that binding
 * on request. The one-argument constructor uses the window's decor view as the root. The
 * two-argument constructor looks up each required view by id and casts it to the field type. For
 * each clickable view it keeps the view in a private field and installs a debouncing listener that
 * calls target.clickEvent. unbind nulls every target field, detaches each stored listener and
 * drops the stored views; it may run only once per binding.
 */
package com.telvelia.agent.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;

public class PermissionActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value marks the binding as released, so a
   * second unbind throws.
   */
  private PermissionActivity target;

  /**
   * Each of these view fields holds a view whose click listener was installed, so unbind can
   * remove the listener after the target's own fields are nulled.
   */
  private View pkgPermissionBtView;

  private View ovePermissionBtView;

  private View accPermissionBtView;

  private View picPermissionBtView;

  private View positionPermissionBtView;

  private View backPermissionBtnView;

  public PermissionActivity_ViewBinding(PermissionActivity target) {
    // The decor view covers the whole window, so ids anywhere in the activity's content are found.
    this(target, target.getWindow().getDecorView());
  }

  public PermissionActivity_ViewBinding(final PermissionActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the quoted field, if the id is absent or has the wrong
    // type. A layout mismatch therefore surfaces at bind time rather than at first use.
    target.accessibilityLayout = Utils.findRequiredViewAsType(source, R.id.accessibilityLayout, "field 'accessibilityLayout'", ShapeLinearLayout.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    // For views that are both fields and click targets, the plain view is found first and then
    // cast, so one object serves as the listener host and as the field.
    view = Utils.findRequiredView(source, R.id.accPermissionBt, "field 'accPermissionBt' and method 'clickEvent'");
    target.accPermissionBt = Utils.castView(view, R.id.accPermissionBt, "field 'accPermissionBt'", ShapeButton.class);
    accPermissionBtView = view;
    // The debouncing listener drops a click that arrives right after another, so rapid taps reach
    // clickEvent once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.permissionBottom1 = Utils.findRequiredViewAsType(source, R.id.permissionBottom1, "field 'permissionBottom1'", TextView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // statusBarView is bound as a plain View, with no cast.
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    target.overlayCheck = Utils.findRequiredViewAsType(source, R.id.overlayCheck, "field 'overlayCheck'", ImageView.class);
    target.overlayLayout = Utils.findRequiredViewAsType(source, R.id.overlayLayout, "field 'overlayLayout'", ShapeLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.ovePermissionBt, "field 'ovePermissionBt' and method 'clickEvent'");
    target.ovePermissionBt = Utils.castView(view, R.id.ovePermissionBt, "field 'ovePermissionBt'", ShapeButton.class);
    ovePermissionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.packageCheck = Utils.findRequiredViewAsType(source, R.id.packageCheck, "field 'packageCheck'", ImageView.class);
    target.packageLayout = Utils.findRequiredViewAsType(source, R.id.packageLayout, "field 'packageLayout'", ShapeLinearLayout.class);
    view = Utils.findRequiredView(source, R.id.pkgPermissionBt, "field 'pkgPermissionBt' and method 'clickEvent'");
    target.pkgPermissionBt = Utils.castView(view, R.id.pkgPermissionBt, "field 'pkgPermissionBt'", ShapeButton.class);
    pkgPermissionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.accessibilityCheck = Utils.findRequiredViewAsType(source, R.id.accessibilityCheck, "field 'accessibilityCheck'", ImageView.class);
    target.imagePicCheck = Utils.findRequiredViewAsType(source, R.id.imagePicCheck, "field 'imagePicCheck'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.picPermissionBt, "field 'picPermissionBt' and method 'clickEvent'");
    target.picPermissionBt = Utils.castView(view, R.id.picPermissionBt, "field 'picPermissionBt'", ShapeButton.class);
    picPermissionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    target.microphoneCheck = Utils.findRequiredViewAsType(source, R.id.microphoneCheck, "field 'microphoneCheck'", ImageView.class);
    target.microphoneLayout = Utils.findRequiredViewAsType(source, R.id.microphoneLayout, "field 'microphoneLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.backPermissionBtn, "field 'backPermissionBtn' and method 'clickEvent'");
    target.backPermissionBtn = Utils.castView(view, R.id.backPermissionBtn, "field 'backPermissionBtn'", Button.class);
    backPermissionBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
    // positionPermissionBt has a click handler but no target field; only the private reference
    // keeps it, so unbind can detach it.
    view = Utils.findRequiredView(source, R.id.positionPermissionBt, "method 'clickEvent'");
    positionPermissionBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickEvent(v);
      }
    });
  }

  @Override
  public void unbind() {
    PermissionActivity target = this.target;
    // Guards against double release: a second call finds target null and throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.accessibilityLayout = null;
    target.appbar = null;
    target.accPermissionBt = null;
    target.permissionBottom1 = null;
    target.toolbar = null;
    target.statusBarView = null;
    target.overlayCheck = null;
    target.overlayLayout = null;
    target.ovePermissionBt = null;
    target.packageCheck = null;
    target.packageLayout = null;
    target.pkgPermissionBt = null;
    target.accessibilityCheck = null;
    target.imagePicCheck = null;
    target.picPermissionBt = null;
    target.microphoneCheck = null;
    target.microphoneLayout = null;
    target.backPermissionBtn = null;

    // Listeners are removed through the stored views, because the target's fields were nulled
    // above and no longer reach them.
    pkgPermissionBtView.setOnClickListener(null);
    pkgPermissionBtView = null;
    ovePermissionBtView.setOnClickListener(null);
    ovePermissionBtView = null;
    accPermissionBtView.setOnClickListener(null);
    accPermissionBtView = null;
    picPermissionBtView.setOnClickListener(null);
    picPermissionBtView = null;
    positionPermissionBtView.setOnClickListener(null);
    positionPermissionBtView = null;
    backPermissionBtnView.setOnClickListener(null);
    backPermissionBtnView = null;
  }
}
