/*
 * Builds every backend call. The base address is read from the server_settings preferences on each
 * request, falling back to the api_base_url string resource, and the path is appended to it. One
 * shared OkHttpClient has a 15 s connect timeout, a 60 s read timeout and the NesunHandler
 * interceptor. post sends a JSON body asynchronously, parses the reply as a JSON object, and hands
 * either that object or a fixed message to the caller on the main thread.
 */
package com.telvelia.agent.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nesun.xdroidmvp.net.XInterceptor;
import com.telvelia.agent.App;
import com.telvelia.agent.R;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's backend: its address (a setting, by default the string resource api_base_url), its client, and JSON
 * calls answered {"code":200,"msg":..,"data":..}.
 */
public class NesunApi {
    public static final String SETTINGS = "server_settings";
    public static final String KEY_API_BASE_URL = "api_base_url";
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by the synchronized client(), so every caller shares one connection pool and
     * interceptor.
     */
    private static OkHttpClient client;

    public static String baseUrl(Context context) {
        return context.getSharedPreferences(SETTINGS, Context.MODE_PRIVATE)
                .getString(KEY_API_BASE_URL, context.getString(R.string.api_base_url));
    }

    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .addInterceptor(new XInterceptor(new NesunHandler()))
                    .build();
        }
        return client;
    }

    public static Request request(String path, String json) {
        // Plain concatenation: a base ending in "/" plus the path "user/taskStatus" gives that
        // base followed by user/taskStatus. The base must end with a slash, and paths must not
        // begin with one.
        return new Request.Builder().url(baseUrl(App.getContext()) + path).post(RequestBody.create(JSON, json)).build();
    }

    /** Posts a JSON body; on the main thread, onAnswer gets the parsed answer, onFailure a message. */
    public static void post(String path, JsonObject body, Consumer<JsonObject> onAnswer, Consumer<String> onFailure) {
        client().newCall(request(path, body.toString())).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> onFailure.accept("网络异常，请重试"));
            }

            @Override
            public void onResponse(Call call, Response response) {
                JsonObject answer;
                // try-with-resources closes the response even when reading or parsing throws.
                try (Response r = response) {
                    // The HTTP status is not checked, so any body that is a JSON object reaches
                    // onAnswer, and callers judge it by its code field. A body that is empty or
                    // not an object throws and is reported through onFailure instead.
                    answer = JsonParser.parseString(r.body().string()).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    MAIN.post(() -> onFailure.accept("请求失败，请重试"));
                    return;
                }
                MAIN.post(() -> onAnswer.accept(answer));
            }
        });
    }
}
