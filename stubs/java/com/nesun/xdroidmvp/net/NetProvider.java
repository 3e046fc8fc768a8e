// Stand-in for the maker's XDroidMvp fork (com.nesun.xdroidmvp), written from this project's callers.
package com.nesun.xdroidmvp.net;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/** What a network client is built from. */
public interface NetProvider {
    Interceptor[] configInterceptors();

    RequestHandler configHandler();

    long configConnectTimeoutMills();

    CookieJar configCookie();

    void configHttps(OkHttpClient.Builder builder);

    boolean configLogEnable();

    long configReadTimeoutMills();

    boolean dispatchProgressEnable();

    boolean handleError(NetError error);
}
