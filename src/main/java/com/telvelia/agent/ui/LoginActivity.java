/*
 * Logs the user in by account name alone. login validates the trimmed account, disables the button
 * to block repeat submits, and posts user/login. A code 200 reply goes to onLoginSuccess; a
 * non-200 reply or a transport failure goes to onLoginFailed, which re-enables the button and
 * shows a toast. On success, the userId and token from data are stored both in the database and in
 * shared preferences. The main page then opens and this screen finishes.
 */
package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.db.NesunDbManager;
import com.telvelia.agent.model.LoginInfoModel;
import com.telvelia.agent.net.NesunApi;
import com.telvelia.agent.provider.NesunSpManager;
import com.telvelia.agent.util.StringUtil;
import com.telvelia.agent.util.ToastUtil;


/** 登录：输入账号登录，成功后保存登录信息并回到主页面 */
public class LoginActivity extends XActivity {
    private EditText accountEt;
    private Button loginButton;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        accountEt = findViewById(R.id.loginAccountEt);
        loginButton = findViewById(R.id.loginButton);
        loginButton.setOnClickListener(v -> login());
    }

    private void login() {
        String account = accountEt.getText().toString().trim();
        if (StringUtil.isBlack(account)) {
            ToastUtil.toastUi("请输入账号");
            return;
        }
        // Stays disabled until the request resolves. Every failure path re-enables it through
        // onLoginFailed, while success finishes the screen instead.
        loginButton.setEnabled(false);
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        NesunApi.post("user/login", body, answer -> {
            if (answer.get("code").getAsInt() == 200) {
                onLoginSuccess(account, answer.getAsJsonObject("data"));
            } else {
                // Falls back to a fixed message when the reply has no msg field.
                onLoginFailed(answer.has("msg") ? answer.get("msg").getAsString() : "登录失败");
            }
        }, this::onLoginFailed);
    }

    /**
     * Expects data to hold userId and token as strings. The stored account is the trimmed input,
     * not a value from the reply.
     */
    private void onLoginSuccess(String account, JsonObject data) {
        LoginInfoModel login = new LoginInfoModel();
        login.setUserId(data.get("userId").getAsString());
        login.setAccount(account);
        login.setToken(data.get("token").getAsString());
        NesunDbManager.getInstance().update(login);
        // The token is read back from the model just filled, so the database and the preferences
        // hold the same value.
        NesunSpManager.saveLogin(this, account, login.getToken());
        startActivity(new Intent(this, NewMainActivity.class));
        // Finishing here means Back on the main page does not land on the login screen again.
        finish();
    }

    private void onLoginFailed(String message) {
        loginButton.setEnabled(true);
        ToastUtil.toastUi(message);
    }

    @Override
    public Object newP() {
        return null;
    }
}
