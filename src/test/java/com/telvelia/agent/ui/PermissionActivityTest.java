/*
 * Tests the permission screen, which shows one row per permission with a check image. The rows
 * cover accessibility, overlay, app list, pictures and microphone, and the screen moves on to a
 * follow-up screen once the needed permissions are granted. Each test starts the backend and
 * points the app settings at it through AppTestSupport.startBackend. Permission prompts are
 * answered by hand through onRequestPermissionsResult, and system settings are changed through
 * Robolectric shadows. A pause followed by a resume stands for the user coming back from Settings,
 * after which the rows show the new state.
 */
package com.telvelia.agent.ui;

import static com.telvelia.agent.AppTestSupport.click;
import static com.telvelia.agent.AppTestSupport.idleFor;
import static com.telvelia.agent.AppTestSupport.signIn;
import static com.telvelia.agent.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvelia.agent.App;
import com.telvelia.agent.AppTestSupport;
import com.telvelia.agent.R;
import com.telvelia.agent.service.TaskAccessibilityService;
import com.telvelia.agent.standin.BackendStandIn;
import com.telvelia.agent.ui.fragment.ChatFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    private BackendStandIn backend;

    @Before
    public void start() throws Exception {
        backend = AppTestSupport.startBackend();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Builds a PermissionActivity and takes it to the resumed state, with START_FROM set to
     * startFrom; that extra decides which screen follows once permissions are done.
     */
    private static ActivityController<PermissionActivity> open(int startFrom) {
        Intent intent = new Intent(App.getContext(), PermissionActivity.class).putExtra(PermissionActivity.START_FROM, startFrom);
        return Robolectric.buildActivity(PermissionActivity.class, intent).setup();
    }

    /**
     * A row counts as checked only when its image was made from ic_permission_granted.
     */
    private static boolean checked(Activity activity, int checkId) {
        ImageView check = activity.findViewById(checkId);
        return shadowOf(check.getDrawable()).getCreatedFromResId() == R.drawable.ic_permission_granted;
    }

    /**
     * Lists the task service's component in ENABLED_ACCESSIBILITY_SERVICES, which the screen reads
     * as accessibility being on.
     */
    private static void enableAccessibility() {
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(App.getContext(), TaskAccessibilityService.class).flattenToString());
    }

    /**
     * Answers the last permission prompt. On a grant the permissions are also granted in the
     * shadow application, so later permission checks see them. The result array has a single
     * entry, so this fits prompts that ask for one permission.
     */
    private static void answerPermissionRequest(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (grant) shadowOf((Application) App.getContext()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idleFor(50);
    }

    /**
     * Pausing and resuming stands for the user returning from a system screen.
     */
    private static void comeBack(ActivityController<?> screen) {
        screen.pause().resume();
        idleFor(50);
    }

    @Test
    public void openedFromTheChatItShowsEveryRowUnchecked() {
        // A signed-in user with quota sends a task from the chat tab, and the dialog's positive
        // button starts PermissionActivity. That activity is then rebuilt from the captured intent
        // so its rows can be checked.
        signIn(backend, "jon");
        backend.grantQuota("jon", 3);
        ActivityController<NewMainActivity> main = Robolectric.buildActivity(NewMainActivity.class).setup();
        ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.viewPager)).setCurrentItem(1, false);
        idleFor(100);
        View chat = null;
        for (androidx.fragment.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) chat = f.getView();
        }
        ((TextView) chat.findViewById(R.id.userMessageEt)).setText("打开设置");
        click(chat.findViewById(R.id.sendButton));
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(50);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());

        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        // No permission is granted in a fresh test, so all five rows start unchecked.
        for (int check : new int[]{R.id.accessibilityCheck, R.id.overlayCheck, R.id.packageCheck, R.id.imagePicCheck, R.id.microphoneCheck}) {
            assertTrue(!checked(screen, check));
        }
        main.pause().stop().destroy();
    }

    @Test
    public void grantingEveryPermissionChecksTheRowsAndOpensTheChatTab() {
        ActivityController<PermissionActivity> screen = open(PermissionActivity.START_FROM_RUN_TASK);
        PermissionActivity activity = screen.get();

        click(activity.findViewById(R.id.pkgPermissionBt));
        answerPermissionRequest(activity, true);
        // Real time, not only looper time, passes between one tap and the next.
        AppTestSupport.sleep(1100);
        click(activity.findViewById(R.id.picPermissionBt));
        answerPermissionRequest(activity, true);
        comeBack(screen);
        // After both prompts are granted and the user comes back, the app-list and picture rows
        // are checked while overlay is still unchecked.
        assertTrue(checked(activity, R.id.packageCheck) && checked(activity, R.id.imagePicCheck));
        assertTrue(!checked(activity, R.id.overlayCheck));

        AppTestSupport.sleep(1100);
        click(activity.findViewById(R.id.ovePermissionBt));
        // The overlay row opens the overlay permission settings page for a result. Granting it and
        // coming back checks the row, but the screen stays open because accessibility is still
        // off.
        Intent overlay = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        ShadowSettings.setCanDrawOverlays(true);
        comeBack(screen);
        assertTrue(checked(activity, R.id.overlayCheck) && !activity.isFinishing());

        enableAccessibility();
        comeBack(screen);
        assertTrue(checked(activity, R.id.accessibilityCheck));
        // Once accessibility is on too, coming back finishes the screen and opens the main
        // activity with chat_mode 1005.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1005, next.getIntExtra("chat_mode", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permanentlyRefusedAppListOpensTheSettingsPage() {
        PermissionActivity activity = open(PermissionActivity.START_FROM_RUN_TASK).get();
        click(activity.findViewById(R.id.pkgPermissionBt));
        answerPermissionRequest(activity, false);
        // Denying the app-list prompt shows a toast asking for a manual grant and opens the app's
        // details page in Settings.
        assertEquals("请手动授予读取应用列表权限", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void accessibilityRowLeadsToItsTipScreen() {
        PermissionActivity activity = open(PermissionActivity.START_FROM_RUN_TASK).get();
        click(activity.findViewById(R.id.accPermissionBt));
        // The accessibility row first shows a tip dialog whose confirm button opens
        // PermissionAccTipActivity. That screen's start button opens accessibility settings, and
        // its back button finishes it.
        Dialog tip = ShadowDialog.getLatestDialog();
        tip.findViewById(R.id.tipConfirm).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionAccTipActivity.class.getName(), intent.getComponent().getClassName());

        PermissionAccTipActivity accTip = Robolectric.buildActivity(PermissionAccTipActivity.class, intent).setup().get();
        click(accTip.findViewById(R.id.startAccessBtn));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(accTip).getNextStartedActivity().getAction());
        click(accTip.findViewById(R.id.backButton));
        assertTrue(accTip.isFinishing());
    }

    @Test
    public void backButtonLeaves() {
        PermissionActivity activity = open(PermissionActivity.START_FROM_RUN_TASK).get();
        click(activity.findViewById(R.id.backPermissionBtn));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachStartSourceOpensItsFollowUpScreen() {
        // With accessibility and overlay already on, the screen moves on as soon as it opens.
        // START_FROM values 2 to 5 map in order to the four follow-up activities, and each one is
        // started with START_FROM as the string permission_done instead of an int.
        enableAccessibility();
        ShadowSettings.setCanDrawOverlays(true);
        Class<?>[] followUps = {TaxInvoiceManagerActivity.class, CollectSubScribeActivity.class,
                MoneySavingTipsMoneyActivity.class, GrabTrainTicketActivity.class};
        for (int startFrom = 2; startFrom <= 5; startFrom++) {
            PermissionActivity activity = open(startFrom).get();
            idleFor(50);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(followUps[startFrom - 2].getName(), next.getComponent().getClassName());
            assertEquals("permission_done", next.getStringExtra(PermissionActivity.START_FROM));
        }
        // A freshly opened tips screen with no data shows its empty layout and its toolbar title.
        MoneySavingTipsMoneyActivity tips = Robolectric.buildActivity(MoneySavingTipsMoneyActivity.class).setup().get();
        assertEquals(View.VISIBLE, tips.noDataLayout.getVisibility());
        assertEquals("省钱小贴士", tips.toolbar.getTitle().toString());
    }
}
