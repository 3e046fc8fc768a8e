/*
 * Serves as the request hook inside the shared client's interceptor. Before each request it reads
 * the saved token and sets it as the token header; responses pass through unchanged.
 */
package com.telvelia.agent.net;

import com.nesun.xdroidmvp.net.RequestHandler;
import com.telvelia.agent.App;
import com.telvelia.agent.provider.NesunSpManager;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** Adds the signed-in user's token to every request. */
public class NesunHandler implements RequestHandler {
    public static final String HEADER_TOKEN = "token";

    @Override
    public Request onBeforeRequest(Request request, Interceptor.Chain chain) {
        String token = NesunSpManager.getToken(App.getContext());
        // With no saved token (signed out), the request goes out without the header.
        if (token == null) return request;
        return request.newBuilder().header(HEADER_TOKEN, token).build();
    }

    @Override
    public Response onAfterRequest(Response response, Interceptor.Chain chain) {
        return response;
    }
}
