package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.nesun.KDVmp;
import com.nesun.xdroidmvp.mvp.XActivity;

/**
 * Permission setup screen. Once setup is done, the handler starts the follow-up screen and
 * finishes this one.
 */
public class PermissionActivity extends XActivity {
  /**
   * Intent extra key. The handler's message codes are numbered apart from the start constants
   * below: message 3 opens TaxInvoiceManagerActivity, while START_FROM_RUN_TAX_INVOICE is 2.
   */
  public static final String START_FROM = "start_from";
  public static final int START_FROM_RUN_SIGN_IN_AND_MAKE_MONTY = 4;
  public static final int START_FROM_RUN_SUBSCRIBE = 3;
  public static final int START_FROM_RUN_TASK = 1;
  public static final int START_FROM_RUN_TAX_INVOICE = 2;
  public static final int START_FROM_GRAB_TRAIN_TICKET = 5;
  private boolean hasShownPermissionDialog = true;
  /**
   * Bound to the main looper, so every branch runs on the UI thread, where activities are started
   * and finished. Codes without a branch are ignored apart from the super call.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
          super.handleMessage(message);
          if (message.what == 1) {
            PermissionActivity.access$000(PermissionActivity.this);
          } else if (message.what == 2) {
            // Only this branch adds FLAG_ACTIVITY_NEW_TASK and a chat_mode extra. The other
            // targets get START_FROM instead.
            Intent intent = new Intent(PermissionActivity.this, NewMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("chat_mode", 1005);
            PermissionActivity.this.startActivity(intent);
            // Each branch finishes this activity after starting the next, so pressing back does
            // not return to the permission screen.
            PermissionActivity.this.finish();
          } else if (message.what == 3) {
            Intent intent = new Intent(PermissionActivity.this, TaxInvoiceManagerActivity.class);
            // Here START_FROM carries the string "permission_done", not one of the int constants,
            // so the receiving screen must read it as a string.
            intent.putExtra(START_FROM, "permission_done");
            PermissionActivity.this.startActivity(intent);
            PermissionActivity.this.finish();
          } else if (message.what == 4) {
            Intent intent = new Intent(PermissionActivity.this, CollectSubScribeActivity.class);
            intent.putExtra(START_FROM, "permission_done");
            PermissionActivity.this.startActivity(intent);
            PermissionActivity.this.finish();
          } else if (message.what == 5) {
            Intent intent = new Intent(PermissionActivity.this, MoneySavingTipsMoneyActivity.class);
            intent.putExtra(START_FROM, "permission_done");
            PermissionActivity.this.startActivity(intent);
            PermissionActivity.this.finish();
          }else if (message.what == 6) {
            Intent intent = new Intent(PermissionActivity.this, GrabTrainTicketActivity.class);
            intent.putExtra(START_FROM, "permission_done");
            PermissionActivity.this.startActivity(intent);
            PermissionActivity.this.finish();
          }
        }
      };
  /**
   * Starts as RUN_TASK, which stays in effect until another start source is assigned.
   */
  private int startFrom = PermissionActivity.START_FROM_RUN_TASK;
  private long lastClickTime = 0;
  private long resumeTimestamp;
  @BindView(R.id.accessibilityLayout)
  ShapeLinearLayout accessibilityLayout;
  @BindView(R.id.appbar)
  AppBarLayout appbar;
  @BindView(R.id.accPermissionBt)
  ShapeButton accPermissionBt;
  @BindView(R.id.permissionBottom1)
  TextView permissionBottom1;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  @BindView(R.id.statusBarView)
  View statusBarView;
  @BindView(R.id.overlayCheck)
  ImageView overlayCheck;
  @BindView(R.id.overlayLayout)
  ShapeLinearLayout overlayLayout;
  @BindView(R.id.ovePermissionBt)
  ShapeButton ovePermissionBt;
  @BindView(R.id.packageCheck)
  ImageView packageCheck;
  @BindView(R.id.packageLayout)
  ShapeLinearLayout packageLayout;
  @BindView(R.id.pkgPermissionBt)
  ShapeButton pkgPermissionBt;
  @BindView(R.id.accessibilityCheck)
  ImageView accessibilityCheck;
  @BindView(R.id.imagePicCheck)
  ImageView imagePicCheck;
  @BindView(R.id.picPermissionBt)
  ShapeButton picPermissionBt;
  @BindView(R.id.microphoneCheck)
  ImageView microphoneCheck;
  @BindView(R.id.microphoneLayout)
  LinearLayout microphoneLayout;
  @BindView(R.id.backPermissionBtn)
  Button backPermissionBtn;

  // Registers the native implementations of this class's methods
  static {
    KDVmp.registerJni(0, 695, -1);
  }

  public PermissionActivity() { }

  static native void access$000(PermissionActivity activity);

  static native Activity access$100(PermissionActivity activity);

  static native Activity access$200(PermissionActivity activity);

  static native Activity access$300(PermissionActivity activity);

  static native Activity access$400(PermissionActivity activity);

  @Override
  public native int getLayoutId();

  @Override
  public native void initData(Bundle bundle);

  @Override
  protected native void onDestroy();

  @Override
  public native int getOptionsMenuId();

  @Override
  public native Object newP();

  @Override
  public native boolean onOptionsItemSelected(MenuItem item);

  @Override
  public native boolean onKeyDown(int keyCode, KeyEvent event);

  private native void finishSelf();

  /**
   * ButterKnife attaches clickEvent to every view listed here, so the handler has to branch on the
   * view it receives.
   */
  @OnClick({2131297186, 2131297137, 2131296314, 2131297181, 2131297201, 2131296473})
  public native void clickEvent(View view);

  private native Animation shakeAnimation(int cnt);

  private native void showAccPermissionDialog();

  private native void showPkgAnimation();

  private native void showOverAnimation();

  private native void initToolbar();

  public static native void launch(Activity act);

  public static native void launch(Activity act, int startFrom);

  @Override
  protected native void onPause();

  @Override
  protected native void onResume();
}
