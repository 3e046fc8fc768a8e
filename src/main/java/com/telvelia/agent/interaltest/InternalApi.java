/*
 * A singleton client for three internal-test endpoints. verifyTestingCode, sendFeedBack and
 * checkExpire each post the caller's JSON on an io thread through a client from
 * InternalTestNetwork, parse the reply into a TestingModel with Gson, and report the result to a
 * callback on the main thread. init must run before any request, because it supplies the
 * Application that serverUrl() reads settings from and also passes it to InternalTestNetwork. Each
 * subscription is kept so that clearRequest can cancel the ones still running.
 */
package com.telvelia.agent.interaltest;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.nesun.xdroidmvp.log.XLog;
import com.telvelia.agent.net.NesunApi;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class InternalApi {
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile InternalApi instance;
    /** Setting (SharedPreferences NesunApi.SETTINGS) that points the client at another internal-test server. */
    public static final String KEY_SERVER_URL = "internal_test_url";
    /**
     * Fallback base URL for when the KEY_SERVER_URL setting is absent; each request appends its
     * endpoint path to it.
     */
    private String serverUrl = "http://192.168.50.25:8099/internal/test";
    /**
     * Grows by one entry per request, whether or not that request has already finished.
     */
    private List<Disposable> disposables = new ArrayList<>();
    private Application application;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static InternalApi getInstance() {
        if (instance == null) {
            synchronized (InternalTestNetwork.class) {
                if (instance == null) {
                    instance = new InternalApi();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called before any request, because serverUrl() dereferences application.
     */
    public void init(Application application) {
        this.application = application;
        InternalTestNetwork.getInstance().init(application);
    }

    /**
     * The setting is read on every request, so changing it redirects the next call without a
     * restart; a call before init throws a NullPointerException inside the caller's try block and
     * becomes an error model.
     */
    private String serverUrl() {
        return application.getSharedPreferences(NesunApi.SETTINGS, Context.MODE_PRIVATE).getString(KEY_SERVER_URL, serverUrl);
    }

    public void verifyTestingCode(String paramJson, IApiCallback.ITestingCodeCallback callback) {
        // The just("") value only triggers the chain; subscribeOn moves the blocking request in
        // flatMap onto an io thread, and observeOn delivers the result on the main thread.
        Disposable disposable = Observable
                .just("")
                .flatMap(new Function<String, ObservableSource<TestingModel>>() {
                    @Override
                    public ObservableSource<TestingModel> apply(String s) throws Exception {
                        // The request method catches its own exceptions, so network and parse
                        // failures arrive as a model with code -1 instead of through the error
                        // consumer.
                        return Observable.just(sendVerifyTestingCodeRequest(paramJson));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    // Success needs two checks: the outer code must be 200 and data.code must be
                    // 1. For example, outer 200 with data.code 0 reports data.msg, and the -1
                    // model from buildExceptionModel reports its fixed message.
                    if (model.getCode() == 200) {
                        // 业务请求成功
                        if (model.getData().getCode() == 1) {
                            callback.verifyTestingCodeSuccess();
                        } else {
                            callback.verifyTestingCodeFailed(model.getData().getMsg());
                        }
                    } else {
                        callback.verifyTestingCodeFailed(model.getMsg());
                    }
                }, e -> {
                    // Reached only when the chain itself throws, for example when Gson yields null
                    // and Observable.just rejects it.
                    callback.verifyTestingCodeFailed(e.getMessage());
                });
        // Kept so that clearRequest can dispose it, which stops any callback from firing after the
        // caller has gone.
        disposables.add(disposable);
    }

    /**
     * Runs synchronously on the io thread. It posts to serverUrl() + "/code/check", and any
     * exception, including a failed call from the codec interceptor, is turned into a code -1
     * model.
     */
    private TestingModel sendVerifyTestingCodeRequest(String paramJson) {
        OkHttpClient client = InternalTestNetwork.getInstance().getNetworkClient();
        try {
            XLog.d(paramJson);
            RequestBody paramBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramJson);
            Request request = new Request.Builder().url(serverUrl() + "/code/check").post(paramBody).build();
            Response response = client.newCall(request).execute();
            // By this point the body is the text that TestingCodecInterceptor produced with
            // decodeA, not the raw reply.
            String json = response.body().string();
            XLog.d(json);
            return new Gson().fromJson(json, TestingModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return buildExceptionModel(-1, "校验内测码失败");
        }
    }

    /**
     * Same flow as verifyTestingCode, but it reports through IFeedbackCallback and posts to the
     * feedback path.
     */
    public void sendFeedBack(String paramJson, IApiCallback.IFeedbackCallback callback) {
        Disposable disposable = Observable.just(1)
                .flatMap((Function<Integer, ObservableSource<TestingModel>>) integer -> Observable.just(testingFeedBack(paramJson)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200) {
                        // 业务请求成功
                        if (model.getData().getCode() == 1) {
                            callback.verifyTestingCodeSuccess();
                        } else {
                            callback.verifyTestingCodeFailed(model.getData().getMsg());
                        }
                    } else {
                        callback.verifyTestingCodeFailed(model.getMsg());
                    }
                }, e -> {
                    callback.verifyTestingCodeFailed(e.getMessage());
                });
        disposables.add(disposable);
    }

    /**
     * Posts to serverUrl() + "/feedback/collect" and maps any exception to a code -1 model
     * carrying the feedback failure message.
     */
    private TestingModel testingFeedBack(String paramJson) {
        OkHttpClient client = InternalTestNetwork.getInstance().getNetworkClient();
        try {
            XLog.d("param: " + paramJson);
            RequestBody paramBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramJson);
            Request request = new Request.Builder().url(serverUrl() + "/feedback/collect").post(paramBody).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            XLog.d(json);
            return new Gson().fromJson(json, TestingModel.class);
        } catch (Exception e) {
            e.printStackTrace();
            return buildExceptionModel(-1, "提交意见反馈失败");
        }
    }

    /**
     * Same two-level check as the other requests, but success passes data.appVersion to the
     * callback.
     */
    public void checkExpire(String paramJson, IApiCallback.ICheckExpire expire) {
        Disposable disposable = Observable.just(1)
                .flatMap((Function<Integer, ObservableSource<TestingModel>>) integer -> Observable.just(sendCheckExpire(paramJson)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.getCode() == 200) {
                        // 业务请求成功
                        if (model.getData().getCode() == 1) {
                            expire.checkExpireSuccess(model.getData().getAppVersion());
                        } else {
                            expire.checkExpireFailed(model.getData().getMsg());
                        }
                    } else {
                        expire.checkExpireFailed(model.getMsg());
                    }
                }, e -> {
                    expire.checkExpireFailed(e.getMessage());
                });
        disposables.add(disposable);
    }

    /**
     * Posts to serverUrl() + "/project/checkExpire"; any exception becomes a code -1 model.
     */
    private TestingModel sendCheckExpire(String paramJson) {
        OkHttpClient client = InternalTestNetwork.getInstance().getNetworkClient();
        try {
            XLog.d("param: " + paramJson);
            RequestBody paramBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramJson);
            Request request = new Request.Builder().url(serverUrl() + "/project/checkExpire").post(paramBody).build();
            Response response = client.newCall(request).execute();
            String json = response.body().string();
            XLog.d(json);
            return new Gson().fromJson(json, TestingModel.class);
        } catch (Exception e) {
            // Unlike the other two request methods, this one does not print the stack trace.
            return buildExceptionModel(-1, "获取内测信息失败");
        }
    }


    /**
     * Sets code to -1, which no subscriber treats as 200, so msg is what reaches the failure
     * callback.
     */
    private TestingModel buildExceptionModel(int code, String msg) {
        TestingModel model = new TestingModel();
        model.setCode(-1);
        model.setMsg(msg);
        return model;
    }

    /**
     * Disposing stops pending callbacks. The list is not emptied, so disposed entries remain, and
     * the isDisposed check skips them on later calls.
     */
    public void clearRequest() {
        disposables.forEach(disposable -> {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        });
    }
}
