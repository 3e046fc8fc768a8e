/*
 * Lets the user submit an internal testing code and shows the verification outcome. submit trims
 * the input and rejects a blank code with a toast. Otherwise it sends a JSON string of the code
 * and this device's id to InternalApi, with the activity itself as the callback. The success and
 * failure callbacks each write the result into resultTv and repeat it as a toast. onDestroy clears
 * InternalApi's request.
 */
package com.telvelia.agent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nesun.xdroidmvp.mvp.XActivity;
import com.telvelia.agent.R;
import com.telvelia.agent.interaltest.IApiCallback;
import com.telvelia.agent.interaltest.InternalApi;
import com.telvelia.agent.util.DeviceIDUtil;
import com.telvelia.agent.util.StringUtil;
import com.telvelia.agent.util.ToastUtil;
import com.telvelia.agent.util.ToolbarUtil;

/** 申请成为产品体验官：输入内测码提交校验，显示校验结果 */
public class InternalBetaApplyActivity extends XActivity implements IApiCallback.ITestingCodeCallback {
    private EditText codeEt;
    private TextView resultTv;

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, InternalBetaApplyActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_internal_beta_apply;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ToolbarUtil.init(this, findViewById(R.id.toolbar), findViewById(R.id.appbar), findViewById(R.id.statusBarView),
                getString(R.string.title_internal_beta_apply));
        codeEt = findViewById(R.id.betaCodeEt);
        resultTv = findViewById(R.id.betaResultTv);
        findViewById(R.id.betaSubmitBtn).setOnClickListener(v -> submit());
    }

    private void submit() {
        // Trimmed before both the blank check and the request, so surrounding spaces never reach
        // the server.
        String code = codeEt.getText().toString().trim();
        if (StringUtil.isBlack(code)) {
            ToastUtil.toastUi("请输入内测码");
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("code", code);
        // Sent in the same JSON object as the code, as a string of the form
        // {"code":...,"deviceId":...}.
        param.addProperty("deviceId", DeviceIDUtil.getDeviceID(this));
        InternalApi.getInstance().verifyTestingCode(param.toString(), this);
    }

    @Override
    public void verifyTestingCodeSuccess() {
        resultTv.setText(R.string.beta_apply_success);
        ToastUtil.toastUi(getString(R.string.beta_apply_success));
    }

    @Override
    public void verifyTestingCodeFailed(String msg) {
        resultTv.setText(msg);
        ToastUtil.toastUi(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on destroy because this activity was registered as the callback in submit.
        InternalApi.getInstance().clearRequest();
    }

    @Override
    public Object newP() {
        return null;
    }
}
