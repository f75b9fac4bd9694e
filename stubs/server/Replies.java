// Part of the server stand-ins (content, billing, feedback, ad-config, IAA config): writes a reply.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public final class Replies {
    private Replies() {
    }

    /** Sends [bytes] as the body of a [status] reply of [contentType]. */
    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Sends [json] as a [status] reply. */
    public static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 200 with {codeKey:200, messageKey:"success", dataKey:data}, or 404 with codeKey 404 and
     * "not found: PATH" when data is null.
     */
    public static void envelope(HttpExchange ex, JsonElement data, String codeKey, String messageKey, String dataKey)
            throws IOException {
        JsonObject body = new JsonObject();
        int code = data == null ? 404 : 200;
        body.addProperty(codeKey, code);
        body.addProperty(messageKey, data == null ? "not found: " + ex.getRequestURI().getPath() : "success");
        if (data != null) {
            body.add(dataKey, data);
        }
        json(ex, code, body.toString());
    }
}
