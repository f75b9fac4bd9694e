// Stand-in for the IAA config server (com.cydelor.iaa.sdk.IaaServer talks to it as both its API
// host and its resource host). Serves on 127.0.0.1 at a free port:
// - GET /iaa/autoConfig?country=XX: the auto events of auto-config.json whose country is XX, as
//   {"code":200,"message":"success","data":{"autoIAAV2":[...]}};
// - GET /adconfig/iaa/PKG_1_N.json (and /testadconfig/...): the one-day top-percent table of file
//   type N (1 MTC, 2 IPU, 3 ETC, 4 eCPM, 5 ARPU) from one-day-<name>.json.
// The data files are read from the directory named by the system property iaa.server.data
// (default stubs/iaaserver, relative to the working directory).
// Point the app at it with System.setProperty("iaa.server.host", IaaConfigServer.start()).
package iaaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.Replies;

public final class IaaConfigServer {

    private static final Pattern CONFIG_FILE = Pattern.compile("/(test)?adconfig/iaa/[^/]+_1_(\\d)\\.json");
    private static final String[] FILE_NAMES = {null, "mtc", "ipu", "etc", "ecpm", "arpu"};

    private static HttpServer server;

    private IaaConfigServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT/ */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/iaa/autoConfig", ex -> reply(ex, autoConfig(query(ex, "country"))));
            s.createContext("/", ex -> reply(ex, configFile(ex.getRequestURI().getPath())));
            s.start();
            server = s;
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static String query(HttpExchange ex, String name) {
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return "";
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static JsonElement read(String name) {
        try {
            File dir = new File(System.getProperty("iaa.server.data", "stubs/iaaserver"));
            return JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }

    /** The auto events of one country, wrapped as the API replies. */
    private static JsonElement autoConfig(String country) {
        JsonElement all = read("auto-config.json");
        if (all == null) return null;
        JsonArray events = new JsonArray();
        for (JsonElement e : all.getAsJsonObject().getAsJsonArray("autoIAAV2")) {
            if (e.getAsJsonObject().get("country").getAsString().equalsIgnoreCase(country)) events.add(e);
        }
        JsonObject data = new JsonObject();
        data.add("autoIAAV2", events);
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("message", "success");
        body.add("data", data);
        return body;
    }

    private static JsonElement configFile(String path) {
        Matcher m = CONFIG_FILE.matcher(path);
        if (!m.matches()) return null;
        int type = Integer.parseInt(m.group(2));
        return type < FILE_NAMES.length && FILE_NAMES[type] != null ? read("one-day-" + FILE_NAMES[type] + ".json") : null;
    }

    /** 200 with the JSON, or 404 when there is none. */
    private static void reply(HttpExchange ex, JsonElement json) throws IOException {
        int code = json == null ? 404 : 200;
        Replies.json(ex, code, json == null ? "{\"code\":404,\"message\":\"not found\"}" : json.toString());
    }
}
