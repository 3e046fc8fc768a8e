package com.telvelia.agent.net;

import android.content.Context;

import com.nesun.xdroidmvp.net.XInterceptor;
import com.telvelia.agent.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** The app's backend: its address (a setting, by default the string resource api_base_url) and its client. */
public class NesunApi {
    public static final String SETTINGS = "server_settings";
    public static final String KEY_API_BASE_URL = "api_base_url";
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
}
