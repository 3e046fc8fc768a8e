// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.net.progress;

import com.nesun.xdroidmvp.log.XLog;


import okhttp3.Interceptor;
import okhttp3.Response;

/** Progress of uploads and downloads; this stand-in logs each response's length. */
public class ProgressHelper {
    private static final ProgressHelper INSTANCE = new ProgressHelper();

    public static ProgressHelper get() {
        return INSTANCE;
    }

    public Interceptor getInterceptor() {
        return chain -> {
            Response response = chain.proceed(chain.request());
            if (response.body() != null) XLog.d("Progress", chain.request().url() + " " + response.body().contentLength());
            return response;
        };
    }
}
