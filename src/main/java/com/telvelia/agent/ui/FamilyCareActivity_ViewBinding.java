/*
 * Connects FamilyCareActivity's view fields to the views of its layout and routes their events
 * back to the activity. The constructor looks up each view by resource id under a root view and
 * assigns it to the matching field. For each interactive view it also keeps a private reference
 * and attaches a listener that forwards to onViewClicked or onLocationShareSwitchChanged. unbind
 * reverses all of this: it nulls every field it set on the activity, detaches each listener and
 * drops the stored references. It works once per instance, and a second call throws.
 */
package com.telvelia.agent.ui;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;

public class FamilyCareActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in. unbind sets this to null, which also marks the binding as
   * used up.
   */
  private FamilyCareActivity target;

  /**
   * The view fields from here down are private references to each view that got a listener. unbind
   * needs them because the activity's own fields are already null by the time listeners are
   * removed.
   */
  private View view7f090111;

  private View view7f090129;

  private View view7f09011b;

  private View view7f0902b0;

  private View view7f090117;

  private View view7f0904c0;

  private View view7f09010f;

  private View view7f09010a;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set, or the first required lookup throws.
   */
  public FamilyCareActivity_ViewBinding(FamilyCareActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each findRequiredView or findRequiredViewAsType call throws IllegalStateException if the id is
   * missing under source or the view has the wrong type. The quoted description names the field in
   * that message.
   */
  public FamilyCareActivity_ViewBinding(final FamilyCareActivity target, View source) {
    this.target = target;

    // Scratch variable, reused for every view that needs both a field assignment and a listener.
    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appbar = Utils.findRequiredViewAsType(source, R.id.appbar, "field 'appbar'", AppBarLayout.class);
    target.statusBarView = Utils.findRequiredView(source, R.id.statusBarView, "field 'statusBarView'");
    target.viewFlipper = Utils.findRequiredViewAsType(source, R.id.view_flipper, "field 'viewFlipper'", ViewFlipper.class);
    // All seven click targets share one handler. onViewClicked gets the clicked view as its
    // argument each time, so it is the only place that tells the buttons apart.
    view = Utils.findRequiredView(source, R.id.btn_create_group, "field 'btnCreateGroup' and method 'onViewClicked'");
    target.btnCreateGroup = view;
    view7f090111 = view;
    // Butterknife's debouncing listener drops rapid repeat clicks and calls doClick only for the
    // first one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_view_invite_code, "field 'btnViewInviteCode' and method 'onViewClicked'");
    target.btnViewInviteCode = view;
    view7f090129 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvFamilyName = Utils.findRequiredViewAsType(source, R.id.tv_family_name, "field 'tvFamilyName'", TextView.class);
    target.tvMemberListTitle = Utils.findRequiredViewAsType(source, R.id.tv_member_list_title, "field 'tvMemberListTitle'", TextView.class);
    target.rvMembers = Utils.findRequiredViewAsType(source, R.id.rv_members, "field 'rvMembers'", RecyclerView.class);
    target.etInviteCodeInput = Utils.findRequiredViewAsType(source, R.id.et_invite_code_input, "field 'etInviteCodeInput'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_invite_confirm, "field 'btnInviteConfirm' and method 'onViewClicked'");
    target.btnInviteConfirm = view;
    view7f09011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invite_member_card, "field 'llInviteMemberCard' and method 'onViewClicked'");
    // The field is typed LinearLayout, so the found view goes through castView, which throws on a
    // type mismatch. The uncast View is still what gets stored for unbind.
    target.llInviteMemberCard = Utils.castView(view, R.id.ll_invite_member_card, "field 'llInviteMemberCard'", LinearLayout.class);
    view7f0902b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvAddMemberTitle = Utils.findRequiredViewAsType(source, R.id.tv_add_member_title, "field 'tvAddMemberTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_dissolve_group, "field 'btnDissolveGroup' and method 'onViewClicked'");
    target.btnDissolveGroup = Utils.castView(view, R.id.btn_dissolve_group, "field 'btnDissolveGroup'", TextView.class);
    view7f090117 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvPrivacySettingsTitle = Utils.findRequiredViewAsType(source, R.id.tv_privacy_settings_title, "field 'tvPrivacySettingsTitle'", TextView.class);
    target.llPrivacySettings = Utils.findRequiredView(source, R.id.ll_privacy_settings, "field 'llPrivacySettings'");
    // The switch reports through a checked-change listener rather than clicks. Any change to its
    // checked state calls onLocationShareSwitchChanged, including a setChecked call made from
    // code, not only a user tap.
    view = Utils.findRequiredView(source, R.id.switch_location_share, "field 'switchLocationShare' and method 'onLocationShareSwitchChanged'");
    target.switchLocationShare = Utils.castView(view, R.id.switch_location_share, "field 'switchLocationShare'", Switch.class);
    view7f0904c0 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onLocationShareSwitchChanged(buttonView, isChecked);
      }
    });
    target.tvInviteCode1 = Utils.findRequiredViewAsType(source, R.id.tv_invite_code_1, "field 'tvInviteCode1'", TextView.class);
    target.tvInviteCode2 = Utils.findRequiredViewAsType(source, R.id.tv_invite_code_2, "field 'tvInviteCode2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_copy_code, "field 'btnCopyCode' and method 'onViewClicked'");
    target.btnCopyCode = view;
    view7f09010f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.tvDetailName = Utils.findRequiredViewAsType(source, R.id.tv_detail_name, "field 'tvDetailName'", TextView.class);
    target.tvDetailRemark = Utils.findRequiredViewAsType(source, R.id.tv_detail_remark, "field 'tvDetailRemark'", TextView.class);
    target.tvDetailStatus = Utils.findRequiredViewAsType(source, R.id.tv_detail_status, "field 'tvDetailStatus'", TextView.class);
    target.tvDetailDate = Utils.findRequiredViewAsType(source, R.id.tv_detail_date, "field 'tvDetailDate'", TextView.class);
    target.rvActivities = Utils.findRequiredViewAsType(source, R.id.rv_activities, "field 'rvActivities'", RecyclerView.class);
    target.llActivityEmptyView = Utils.findRequiredView(source, R.id.ll_empty_view, "field 'llActivityEmptyView'");
    target.tvEmptyMessage = Utils.findRequiredViewAsType(source, R.id.tv_empty_message, "field 'tvEmptyMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_call, "field 'btnCall' and method 'onViewClicked'");
    target.btnCall = view;
    view7f09010a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.llLocationTitleContainer = Utils.findRequiredView(source, R.id.ll_location_title_container, "field 'llLocationTitleContainer'");
    target.tvDetailLocalDate = Utils.findRequiredViewAsType(source, R.id.tv_local_date, "field 'tvDetailLocalDate'", TextView.class);
    target.llLocationInfo = Utils.findRequiredView(source, R.id.ll_location_info, "field 'llLocationInfo'");
    target.ivLocationTitle = Utils.findRequiredViewAsType(source, R.id.iv_location_title, "field 'ivLocationTitle'", TextView.class);
    target.ivLocationMessage = Utils.findRequiredViewAsType(source, R.id.iv_location_message, "field 'ivLocationMessage'", TextView.class);
    target.ivDetailLocationIcon = Utils.findRequiredViewAsType(source, R.id.iv_detail_location_icon, "field 'ivDetailLocationIcon'", ImageView.class);
  }

  /**
   * Releases the bindings made by the constructor. The activity must not touch any of these fields
   * afterwards, since they will all be null.
   */
  @Override
  public void unbind() {
    FamilyCareActivity target = this.target;
    // Guards against a double unbind. After the first call target is null, so a repeat fails here
    // before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field the constructor assigned, in the same order, so the activity keeps no
    // references to its views.
    target.toolbar = null;
    target.appbar = null;
    target.statusBarView = null;
    target.viewFlipper = null;
    target.btnCreateGroup = null;
    target.btnViewInviteCode = null;
    target.tvFamilyName = null;
    target.tvMemberListTitle = null;
    target.rvMembers = null;
    target.etInviteCodeInput = null;
    target.btnInviteConfirm = null;
    target.llInviteMemberCard = null;
    target.tvAddMemberTitle = null;
    target.btnDissolveGroup = null;
    target.tvPrivacySettingsTitle = null;
    target.llPrivacySettings = null;
    target.switchLocationShare = null;
    target.tvInviteCode1 = null;
    target.tvInviteCode2 = null;
    target.btnCopyCode = null;
    target.tvDetailName = null;
    target.tvDetailRemark = null;
    target.tvDetailStatus = null;
    target.tvDetailDate = null;
    target.rvActivities = null;
    target.llActivityEmptyView = null;
    target.tvEmptyMessage = null;
    target.btnCall = null;
    target.llLocationTitleContainer = null;
    target.tvDetailLocalDate = null;
    target.llLocationInfo = null;
    target.ivLocationTitle = null;
    target.ivLocationMessage = null;
    target.ivDetailLocationIcon = null;

    // Each anonymous listener captures target, so clearing it removes the view's link back to the
    // activity. The switch is cleared with setOnCheckedChangeListener(null) instead of
    // setOnClickListener.
    view7f090111.setOnClickListener(null);
    view7f090111 = null;
    view7f090129.setOnClickListener(null);
    view7f090129 = null;
    view7f09011b.setOnClickListener(null);
    view7f09011b = null;
    view7f0902b0.setOnClickListener(null);
    view7f0902b0 = null;
    view7f090117.setOnClickListener(null);
    view7f090117 = null;
    ((CompoundButton) view7f0904c0).setOnCheckedChangeListener(null);
    view7f0904c0 = null;
    view7f09010f.setOnClickListener(null);
    view7f09010f = null;
    view7f09010a.setOnClickListener(null);
    view7f09010a = null;
  }
}
