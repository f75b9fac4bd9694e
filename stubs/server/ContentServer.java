// Stand-in for the app content server (com.cydelor.base.net.ServerRequestManager talks to it).
// Serves on 127.0.0.1 at a free port; replies are {"c","m","d"} like com.cydelor.base.bean.BaseResponse.
// Data comes from JSON files in the directory named by the system property content.server.data
// (default stubs/server, relative to the working directory).
// Point the app at it with System.setProperty("content.server.host", ContentServer.start()).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class ContentServer {

    private static HttpServer server;

    private ContentServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/common/config", ex -> reply(ex, serverConfig()));
            s.createContext("/", ex -> reply(ex, null));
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

    /** The config values of server-config.json; a missing or broken file gives none. */
    private static JsonElement serverConfig() {
        try {
            return JsonParser.parseString(read("server-config.json")).getAsJsonObject();
        } catch (Exception e) {
            return null;
        }
    }

    private static String read(String name) throws IOException {
        File dir = new File(System.getProperty("content.server.data", "stubs/server"));
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** 200 with {c:200, m:"success", d:data}, or 404 with c:404 when data is null. */
    private static void reply(HttpExchange ex, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        int code = data == null ? 404 : 200;
        body.addProperty("c", code);
        body.addProperty("m", data == null ? "not found: " + ex.getRequestURI().getPath() : "success");
        if (data != null) {
            body.add("d", data);
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
