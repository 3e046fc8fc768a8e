/*
 * An OkHttp interceptor that passes each request body through App.getJavApi().encodeA before
 * sending and each reply body through decodeA before returning it. The request side falls back to
 * the unchanged request when there is no body, when encodeA returns null, or when anything throws.
 * The response side returns a readable copy for replies with no body or an isBlack body. It fails
 * with an IOException for any other reply that lacks the Secret-Key or Secret-Sign header, whose
 * decodeA result is isBlack, or whose handling throws.
 */
package com.telvelia.agent.interaltest;

import com.telvelia.agent.App;
import com.telvelia.agent.util.StringUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class TestingCodecInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response decrypted = decryptResponse(
                chain.proceed(
                        encryptRequest(
                                chain.request()
                        )
                )
        );
        // decryptResponse signals rejection with null; throwing makes the call fail, and
        // InternalApi turns that failure into a code -1 model.
        if (decrypted == null) {
            throw new IOException("response signature verification failed");
        }
        return decrypted;
    }

    /**
     * The map from encodeA supplies the new body under "value" and the header values under "key"
     * and "sign".
     */
    private Request encryptRequest(Request request) {
        try {
            RequestBody body = request.body();
            if (body == null) {
                return request;
            } else {
                Map<String, String> result = App.getJavApi()
                        .encodeA(bodyToString(request));
                // With no encodeA result, the body goes out unchanged and without the secret
                // headers.
                if (result == null) {
                    return request;
                }
                // Keeps the original content type, but replaces the body text with the encodeA
                // value.
                RequestBody newBody = RequestBody.create(body.contentType(), result.get("value"));
                Request newRequest = request.newBuilder()
                        .method(request.method(), newBody)
                        .addHeader("Secret-Key", result.get("key"))
                        .addHeader("Secret-Sign", result.get("sign"))
                        .build();
                return newRequest;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return request;
        }
    }

    /**
     * Returns null to reject a reply; the read copy, original, is returned only for the isBlack
     * pass-through.
     */
    private Response decryptResponse(Response response) {
        Response original = response;
        try {
            ResponseBody body = response.body();
            if (body == null) {
                return response;
            } else {
                String responseString = body.string();
                // the body can only be read once, so keep a readable copy for pass-through
                original = response.newBuilder()
                        .body(ResponseBody.create(body.contentType(), responseString))
                        .build();
                if (StringUtil.isBlack(responseString)) {
                    return original;
                }
                // Removes every double quote, not just the outer ones, so a reply of "x1y2" in
                // quotes reaches decodeA as x1y2.
                responseString = responseString.replace("\"", "");
                // The headers are taken from the reply as received, because only the body was
                // copied.
                String key = response.headers().get("Secret-Key");
                String sign = response.headers().get("Secret-Sign");
                // A non-empty body without both headers is rejected, instead of being passed
                // through undecoded.
                if (StringUtil.isBlack(key) || StringUtil.isBlack(sign)) {
                    return null;
                }
                String result = App.getJavApi()
                        .decodeA(key, sign, responseString);
                if (StringUtil.isBlack(result)) {
                    return null;
                }
                // The decoded text replaces the body and keeps the reply's content type.
                ResponseBody newResponseBody = ResponseBody.create(body.contentType(), result);
                Response newResponse = response.newBuilder()
                        .body(newResponseBody)
                        .build();
                return newResponse;
            }
        } catch (Exception e) {
            // Any exception, including a failure in decodeA, rejects the reply.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the body into an okio Buffer and reads it back as UTF-8.
     */
    private String bodyToString(final Request request) {
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            // On a write failure, the empty string is what gets passed to encodeA.
            return "";
        }
    }
}
