// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Runs a RequestHandler before and after each request. */
public class XInterceptor implements Interceptor {
    private final RequestHandler handler;

    public XInterceptor(RequestHandler handler) {
        this.handler = handler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = handler.onBeforeRequest(chain.request(), chain);
        return handler.onAfterRequest(chain.proceed(request), chain);
    }
}
