/*
 * Shows the permissions an automated task relies on, lets the user request each one, and moves on
 * once they are granted. launch stores a start source in the intent, and initData reads it back,
 * defaulting to running a task. Each button tap passes a shared one-second debounce, then either
 * asks XXPermissions for one permission or opens the accessibility tip dialog. On every resume the
 * screen re-reads each permission, marks each row and shakes the missing ones; when
 * PermissionUtils reports the run-task set as granted, it posts startFrom plus one to the
 * main-thread handler, which opens the matching next screen and finishes this one.
 */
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
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.telvelia.agent.R;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.shape.layout.ShapeLinearLayout;
import com.hjq.shape.view.ShapeButton;
import com.nesun.KDVmp;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.util.PermissionUtils;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.util.ToolbarUtil;
import com.telvelia.agent.widget.PermissionTipDialog;

import java.util.List;

public class PermissionActivity extends XActivity {
  /**
   * Intent extra key used both ways: launch puts the start source here as an int, and the handler
   * reuses the key to pass the string permission_done to the next screen.
   */
  public static final String START_FROM = "start_from";
  /**
   * Start sources. onResume posts each value plus one, so these ids map onto the handler's what
   * codes 2 through 6.
   */
  public static final int START_FROM_RUN_SIGN_IN_AND_MAKE_MONTY = 4;
  public static final int START_FROM_RUN_SUBSCRIBE = 3;
  public static final int START_FROM_RUN_TASK = 1;
  public static final int START_FROM_RUN_TAX_INVOICE = 2;
  public static final int START_FROM_GRAB_TRAIN_TICKET = 5;
  private boolean hasShownPermissionDialog = true;
  /**
   * Runs on the main looper, so the navigation below happens on the UI thread. Its what code is
   * startFrom + 1. For example, START_FROM_RUN_TAX_INVOICE (2) posts 3 and opens
   * TaxInvoiceManagerActivity, while a startFrom of 0 posts 1 and only closes this screen. Codes
   * outside 1 to 6 do nothing.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
          super.handleMessage(message);
          if (message.what == 1) {
            finishSelf();
          } else if (message.what == 2) {
            Intent intent = new Intent(PermissionActivity.this, NewMainActivity.class);
            // The main screen is opened in chat mode with NEW_TASK; the other targets are started
            // normally and told they came from a completed permission step.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(NewMainActivity.CHAT_MODE, NewMainActivity.CHAT_MODE_CHAT);
            PermissionActivity.this.startActivity(intent);
            PermissionActivity.this.finish();
          } else if (message.what == 3) {
            Intent intent = new Intent(PermissionActivity.this, TaxInvoiceManagerActivity.class);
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
   * Defaults to running a task, the same default initData uses when the intent carries no start
   * source.
   */
  private int startFrom = PermissionActivity.START_FROM_RUN_TASK;
  /**
   * Time of the last accepted tap, shared by all buttons for the debounce in clickEvent.
   */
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

  // The protector's runtime; the methods below are plain Java here, so it has nothing to register
  static {
    KDVmp.registerJni(0, 695, -1);
  }

  public PermissionActivity() { }

  @Override
  public int getLayoutId() {
    return R.layout.activity_permission;
  }

  @Override
  public void initData(Bundle bundle) {
    // A missing extra falls back to START_FROM_RUN_TASK, so plain launches lead to the main screen
    // once the permissions are granted.
    startFrom = getIntent().getIntExtra(START_FROM, START_FROM_RUN_TASK);
    initToolbar();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Drops any pending navigation message, so a screen destroyed right after onResume does not
    // start the next activity.
    mHandler.removeCallbacksAndMessages(null);
  }

  @Override
  public int getOptionsMenuId() {
    return 0;
  }

  @Override
  public Object newP() {
    return null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toolbar's up arrow, like the back key below, just closes the screen without opening the
    // next one.
    if (item.getItemId() == android.R.id.home) {
      finishSelf();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed here and closes the screen directly instead of using the default key
    // handling.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishSelf();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  private void finishSelf() {
    finish();
  }

  /**
   * Each request sends its result to its own callback. Granted and missing states are redrawn in
   * onResume when the screen comes back.
   */
  @OnClick({R.id.pkgPermissionBt, R.id.ovePermissionBt, R.id.accPermissionBt, R.id.picPermissionBt, R.id.positionPermissionBt, R.id.backPermissionBtn})
  public void clickEvent(View view) {
    // One shared debounce: a second tap on any row within 1000 ms is ignored.
    long now = System.currentTimeMillis();
    // Example: taps at 5000 and 5600 ms give 600 < 1000, so the second is dropped without moving
    // lastClickTime; a tap at 6100 ms gives 1100 and is accepted.
    if (now - lastClickTime < 1000) return;
    lastClickTime = now;
    switch (view.getId()) {
      case R.id.pkgPermissionBt:
        XXPermissions.with(this).permission(PermissionLists.getGetInstalledAppsPermission())
            .request(new InstalledAppsPermissionCallback());
        break;
      case R.id.ovePermissionBt:
        XXPermissions.with(this).permission(PermissionLists.getSystemAlertWindowPermission())
            .request(new OverlayPermissionCallback());
        break;
      case R.id.accPermissionBt:
        // Accessibility is switched on in system settings rather than requested, so this path goes
        // through a tip dialog and then PermissionAccTipActivity.
        showAccPermissionDialog();
        break;
      case R.id.picPermissionBt:
        XXPermissions.with(this).permission(PermissionLists.getReadMediaImagesPermission())
            .request(new ImagesPermissionCallback());
        break;
      case R.id.positionPermissionBt:
        XXPermissions.with(this).permission(PermissionLists.getAccessFineLocationPermission())
            .request(new LocationPermissionCallback());
        break;
      case R.id.backPermissionBtn:
        finishSelf();
        break;
      default:
        break;
    }
  }

  /**
   * Shifts the view up to 10 px either side along a sine curve. CycleInterpolator(5) repeats this
   * five times within the 1000 ms, so each swing lasts 200 ms.
   */
  private Animation shakeAnimation(int cnt) {
    Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
    translateAnimation.setInterpolator(new CycleInterpolator(cnt));
    translateAnimation.setDuration(1000);
    return translateAnimation;
  }

  private void showAccPermissionDialog() {
    if (hasShownPermissionDialog) {
      new PermissionTipDialog(this, getString(R.string.accessibility_permission_tip), new AccessibilityTipListener()).show();
    }
  }

  private void showPkgAnimation() {
    packageLayout.startAnimation(shakeAnimation(5));
  }

  private void showOverAnimation() {
    overlayLayout.startAnimation(shakeAnimation(5));
  }

  private void initToolbar() {
    ToolbarUtil.init(this, toolbar, appbar, statusBarView, getString(R.string.title_permission));
  }

  public static void launch(Activity act) {
    launch(act, START_FROM_RUN_TASK);
  }

  /**
   * Callers pass one of the START_FROM constants; the value picks which screen onResume opens once
   * the run-task permissions are granted.
   */
  public static void launch(Activity act, int startFrom) {
    Intent intent = new Intent(act, PermissionActivity.class);
    intent.putExtra(START_FROM, startFrom);
    act.startActivity(intent);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Stops the shake animations while the screen is hidden; onResume starts them again for rows
    // that are still missing.
    accessibilityLayout.clearAnimation();
    packageLayout.clearAnimation();
    overlayLayout.clearAnimation();
  }

  /**
   * Re-checks every permission when the user comes back, for example from the system settings.
   * Each row shows its check; the rows still missing shake. Once all that running a task needs is
   * granted, the handler opens the follow-up screen of the start source.
   */
  @Override
  protected void onResume() {
    super.onResume();
    resumeTimestamp = System.currentTimeMillis();
    boolean accessibility = PermissionUtils.isAccessibilityServiceEnabled(this);
    boolean overlay = XXPermissions.isGrantedPermission(this, PermissionLists.getSystemAlertWindowPermission());
    boolean apps = XXPermissions.isGrantedPermission(this, PermissionLists.getGetInstalledAppsPermission());
    showCheck(accessibilityCheck, accessibility);
    showCheck(overlayCheck, overlay);
    showCheck(packageCheck, apps);
    showCheck(imagePicCheck, XXPermissions.isGrantedPermission(this, PermissionLists.getReadMediaImagesPermission()));
    showCheck(microphoneCheck, XXPermissions.isGrantedPermission(this, PermissionLists.getRecordAudioPermission()));
    // Only the three rows with layouts shake; the images and microphone rows show their state
    // through the check icon alone.
    if (!accessibility) accessibilityLayout.startAnimation(shakeAnimation(5));
    if (!apps) showPkgAnimation();
    if (!overlay) showOverAnimation();
    // This does not depend on the five checks above; PermissionUtils decides which permissions
    // count toward running a task.
    if (PermissionUtils.checkRunTaskPermission(this)) {
      // With startFrom 1 this sends 2 and opens the main screen; see the handler for the full
      // mapping.
      mHandler.sendEmptyMessage(startFrom + 1);
    }
  }

  private static void showCheck(ImageView check, boolean granted) {
    check.setImageResource(granted ? R.drawable.ic_permission_granted : R.drawable.ic_permission_missing);
  }

  /** Nothing requests with this callback; it only looks at whether anything was denied. */
  private class UnusedPermissionCallback implements OnPermissionCallback {
    @Override
    public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
      deniedPermissions.isEmpty();
    }
  }

  /**
   * Handles the installed-apps request. A grant needs no action here because onResume redraws the
   * row. A denial marked do-not-ask-again shows a toast and opens the app's permission settings
   * page, and onResume re-checks when the user returns.
   */
  private class InstalledAppsPermissionCallback implements OnPermissionCallback {
    @Override
    public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
      // An empty denied list means every requested permission was granted.
      if (deniedPermissions.isEmpty()) return;
      boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(context, deniedPermissions);
      // A denial the system will still show again gets no message; the user can tap the row once
      // more.
      if (doNotAskAgain) {
        ToastUtil.toastUi("\u8bf7\u624b\u52a8\u6388\u4e88\u8bfb\u53d6\u5e94\u7528\u5217\u8868\u6743\u9650");
        // 如果是被永久拒绝就跳转到应用权限系统设置页面
        XXPermissions.startPermissionActivity(context, deniedPermissions);
      }
    }
  }

  /** The overlay result is not acted on here; onResume shows its state when the user returns. */
  private class OverlayPermissionCallback implements OnPermissionCallback {
    @Override
    public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
    }
  }

  /** The images result is not acted on here; onResume shows its state when the user returns. */
  private class ImagesPermissionCallback implements OnPermissionCallback {
    @Override
    public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
    }
  }

  /**
   * 位置权限申请结果回调
   */
  private class LocationPermissionCallback implements OnPermissionCallback {
    /**
     * Same handling as the installed-apps callback, applied to fine location.
     */
    @Override
    public void onResult(List<IPermission> succeedPermissions, List<IPermission> deniedPermissions) {
      if (deniedPermissions.isEmpty()) return;
      boolean doNotAskAgain = XXPermissions.isDoNotAskAgainPermissions(context, deniedPermissions);
      if (doNotAskAgain) {
        ToastUtil.toastUi("\u8bf7\u624b\u52a8\u6388\u4e88\u8bfb\u53d6\u4f4d\u7f6e\u6743\u9650\uff01");
        XXPermissions.startPermissionActivity(context, deniedPermissions);
      }
    }
  }

  /**
   * Reacts to the accessibility tip dialog. onSuccess opens PermissionAccTipActivity with the
   * run-task source. onFailed does nothing, so the row stays available for the next tap.
   */
  private class AccessibilityTipListener implements PermissionTipDialog.UserSelectorListener {
    @Override
    public void onFailed() {}

    @Override
    public void onSuccess() {
      PermissionAccTipActivity.launch(PermissionActivity.this, START_FROM_RUN_TASK);
    }
  }
}
