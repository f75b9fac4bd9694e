// Stand-in for the feedback server (FeedbackService's POST sweet/ncrnau/feedback, a multipart form
// of text fields and "feedbackImage" files). Serves on 127.0.0.1 at a free port and keeps each
// feedback it receives (its fields, and each file's name and size) for whoever reads received().
// Point the app at it with System.setProperty("feedback.server.host", FeedbackServer.start()).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartReader;
import okio.Okio;

public final class FeedbackServer {

    /** One received feedback: its text fields, and its files as name to size in bytes. */
    public static final class Feedback {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final Map<String, Long> files = new LinkedHashMap<>();
    }

    private static final List<Feedback> received = new ArrayList<>();
    private static HttpServer server;

    private FeedbackServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/sweet/ncrnau/feedback", FeedbackServer::feedback);
            s.start();
            server = s;
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized List<Feedback> received() {
        return new ArrayList<>(received);
    }

    private static void feedback(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (!"POST".equals(ex.getRequestMethod()) || at < 0) {
            ex.sendResponseHeaders(400, -1);
            ex.close();
            return;
        }
        Feedback feedback = new Feedback();
        try (MultipartReader reader = new MultipartReader(Okio.buffer(Okio.source(ex.getRequestBody())),
                type.substring(at + "boundary=".length()))) {
            MultipartReader.Part part;
            while ((part = reader.nextPart()) != null) {
                String disposition = part.headers().get("Content-Disposition");
                String name = param(disposition, "name");
                String fileName = param(disposition, "filename");
                if (fileName != null) {
                    feedback.files.put(fileName, part.body().readAll(Okio.blackhole()));
                } else if (name != null) {
                    feedback.fields.put(name, part.body().readUtf8());
                }
            }
        }
        synchronized (FeedbackServer.class) {
            received.add(feedback);
        }
        Replies.json(ex, 200, "{\"code\":200,\"message\":\"success\"}");
    }

    /** A quoted parameter of a Content-Disposition header (name="x"), or null. */
    private static String param(String disposition, String key) {
        if (disposition == null) {
            return null;
        }
        for (String piece : disposition.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }
}
