/*
 * Explains the accessibility permission and sends the user to the system accessibility settings.
 * launch passes a start-from code as an extra under PermissionActivity.START_FROM. initData sets
 * the toolbar title and the expandable detail text. clickEvent dispatches by view id: the start
 * button opens Settings.ACTION_ACCESSIBILITY_SETTINGS, and the back button finishes the screen.
 */
package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.util.ToolbarUtil;
import com.telvelia.agent.widget.ExpandableTextView;

/** 无障碍权限说明：前往系统无障碍设置开启本应用的服务 */
public class PermissionAccTipActivity extends XActivity {
    Toolbar toolbar;
    AppBarLayout appbar;
    View statusBarView;
    Button startAccessBtn;
    ExpandableTextView permissionTop2;

    public static void launch(Activity activity, int startFrom) {
        Intent intent = new Intent(activity, PermissionAccTipActivity.class);
        // Uses PermissionActivity's key, so both screens share one extra name.
        intent.putExtra(PermissionActivity.START_FROM, startFrom);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_permission_acc_tip;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, toolbar, appbar, statusBarView, getString(R.string.title_accessibility_permission));
        permissionTop2.setText(getString(R.string.accessibility_permission_detail));
    }

    void clickEvent(View view) {
        if (view.getId() == R.id.startAccessBtn) {
            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
            // The NEW_TASK flag starts the settings page in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (view.getId() == R.id.backButton) {
            // Ids other than these two are ignored.
            finish();
        }
    }

    @Override
    public Object newP() {
        return null;
    }
}
