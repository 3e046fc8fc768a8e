// Stand-in for the internal-test server (test scope, 127.0.0.1 only), which can't be had here. It speaks the
// protocol's encoding (JavApi) both ways and rejects a request whose signature fails. The beta-code check and the
// expiry check are licence checks and always refuse; feedback is stored decrypted and answered with success.
package com.telvelia.agent.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telvelia.agent.net.JavApi;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class InternalTestStandIn {
    private final JavApi codec = new JavApi();
    private final HttpServer server;
    /** Every request that reached an endpoint, decrypted. */
    public final List<JsonObject> received = new CopyOnWriteArrayList<>();
    public final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private volatile boolean tamperNextAnswer;

    public InternalTestStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/internal/test/", this::handle);
        server.start();
    }

    public String serverUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/internal/test";
    }

    public void stop() {
        server.stop(0);
    }

    /** A test's own call: the next answer goes out with a signature that does not hold. */
    public void tamperNextAnswer() {
        tamperNextAnswer = true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String plain = codec.decodeA(exchange.getRequestHeaders().getFirst("Secret-Key"),
                exchange.getRequestHeaders().getFirst("Secret-Sign"), body);
        if (plain.isEmpty()) {
            send(exchange, 400, "request signature verification failed", null);
            return;
        }
        JsonObject request = JsonParser.parseString(plain).getAsJsonObject();
        received.add(request);
        String path = exchange.getRequestURI().getPath().substring("/internal/test".length());
        switch (path) {
            case "/code/check":
                answer(exchange, 0, "内测码无效或名额已满");
                break;
            case "/project/checkExpire":
                answer(exchange, 0, "内测已结束");
                break;
            case "/feedback/collect":
                feedback.add(request);
                answer(exchange, 1, "反馈已收到");
                break;
            default:
                send(exchange, 404, "not found", null);
        }
    }

    private void answer(HttpExchange exchange, int dataCode, String msg) throws IOException {
        JsonObject data = new JsonObject();
        data.addProperty("code", dataCode);
        data.addProperty("msg", msg);
        JsonObject result = new JsonObject();
        result.addProperty("code", 200);
        result.addProperty("msg", "ok");
        result.add("data", data);
        Map<String, String> encoded = codec.encodeA(result.toString());
        if (tamperNextAnswer) {
            tamperNextAnswer = false;
            encoded.put("sign", codec.encodeA("tampered").get("sign"));
        }
        send(exchange, 200, encoded.get("value"), encoded);
    }

    private static void send(HttpExchange exchange, int status, String text, Map<String, String> encoded) throws IOException {
        if (encoded != null) {
            exchange.getResponseHeaders().set("Secret-Key", encoded.get("key"));
            exchange.getResponseHeaders().set("Secret-Sign", encoded.get("sign"));
        }
        BackendStandIn.send(exchange, status, "application/json; charset=utf-8", text);
    }
}
