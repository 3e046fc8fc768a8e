// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.net;

import com.nesun.xdroidmvp.log.XLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Logs each request's method and URL and the response's code. */
public class LogInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        XLog.d("Net", request.method() + " " + request.url());
        Response response = chain.proceed(request);
        XLog.d("Net", response.code() + " " + request.url());
        return response;
    }
}
