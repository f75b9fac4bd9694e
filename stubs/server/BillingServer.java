// Stand-in for the billing server (/billing/property/*, called by billinglib's BillingServerManager).
// Serves on 127.0.0.1 at a free port; replies are {"code","message","data"} (NetWorkResult).
// It knows no paid order: every order is invalid, the user is not VIP, a restore finds nothing.
// Point the app at it with System.setProperty("billing.server.host", BillingServer.start()); the
// host goes to the billing library through IapInfo.init's DioInfo.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class BillingServer {

    public static final String HOST_PROPERTY = "billing.server.host";

    private static HttpServer server;

    private BillingServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/billing/property/issuePrivilegeV2", ex -> {
                JsonObject req = body(ex);
                JsonObject d = notVip();
                d.addProperty("validOrder", false);
                copy(req, d, "productId");
                reply(ex, d);
            });
            s.createContext("/billing/property/restore", ex -> reply(ex, notVip()));
            s.createContext("/billing/property/userReport", ex -> {
                JsonObject d = notVip();
                d.addProperty("hasVipRecord", false);
                d.addProperty("isPayUser", false);
                reply(ex, d);
            });
            s.createContext("/billing/property/getUpgradeInfo", ex -> {
                JsonObject d = new JsonObject();
                d.addProperty("token", "");
                d.addProperty("model", 0);
                reply(ex, d);
            });
            s.createContext("/billing/property/complete", ex -> {
                JsonObject d = new JsonObject();
                copy(body(ex), d, "orderId");
                d.addProperty("complete", true);
                reply(ex, d);
            });
            s.createContext("/billing/property/purchaseFailReport", ex -> {
                body(ex);
                reply(ex, new JsonPrimitive(true));
            });
            s.start();
            server = s;
        }
        return url();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized String url() {
        return server == null ? null : "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static JsonObject notVip() {
        JsonObject d = new JsonObject();
        d.addProperty("vip", false);
        return d;
    }

    private static void copy(JsonObject from, JsonObject to, String key) {
        if (from.has(key) && !from.get(key).isJsonNull()) {
            to.add(key, from.get(key));
        }
    }

    /** The JSON object of the request body; an empty or broken body gives an empty object. */
    private static JsonObject body(HttpExchange ex) {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /** 200 with {code:200, message:"success", data}. */
    private static void reply(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("message", "success");
        body.add("data", data);
        Replies.json(ex, 200, body.toString());
    }
}
