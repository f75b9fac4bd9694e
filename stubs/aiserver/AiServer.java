// Stand-in for the app's AI server (AiApiService: uploads, AIGC jobs, their polls and cancels;
// the image-to-video jobs under /algo/v1/video/, whose result is a one-frame MP4 of the picture).
// Serves on 127.0.0.1 at a free port. An upload keeps the bytes and answers a URL on this server;
// a job created from uploaded images finishes after a few polls, and its result is the job's first
// input image. It checks no sign or key. Point the app at it with
// System.setProperty("ai.server.host", AiServer.start()) (read by config.ServerConfig).
package aiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class AiServer {

    public static final String HOST_PROPERTY = "ai.server.host";
    /** Polls that a job answers "processing" before it is done. */
    public static final int POLLS_TO_FINISH = 3;

    private static HttpServer server;
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private static final AtomicInteger ids = new AtomicInteger();

    private static final class Job {
        final List<String> inputs;
        int polls;
        boolean cancelled;

        Job(List<String> inputs) {
            this.inputs = inputs;
        }
    }

    private AiServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/algo/v1/upload", AiServer::upload);
            s.createContext("/algo/v1/aigc/", AiServer::aigc);
            s.createContext("/algo/v1/video/", AiServer::video);
            s.createContext("/files/", AiServer::file);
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

    private static void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        JsonArray urls = new JsonArray();
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at >= 0) {
            for (byte[] part : parts(body, type.substring(at + 9).replace("\"", ""))) {
                String id = "f" + ids.incrementAndGet();
                files.put(id, part);
                urls.add(url() + "/files/" + id);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("c", urls.size() > 0 ? 200 : 400);
        reply.addProperty("m", urls.size() > 0 ? "ok" : "no file");
        reply.add("d", urls);
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Create (single, multi, create, customize), result and cancel of AIGC jobs. */
    private static void aigc(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject req = json(readAll(ex.getRequestBody()));
        JsonObject reply = new JsonObject();
        reply.addProperty("c", 200);
        reply.addProperty("m", "ok");
        if (path.endsWith("/cancel")) {
            Job job = jobs.get(string(req, "jobId"));
            if (job != null) job.cancelled = true;
            reply.add("d", new JsonObject());
        } else if (path.endsWith("/result")) {
            Job job = jobs.get(string(req, "jobId"));
            if (job == null || job.cancelled) {
                reply.addProperty("c", 404);
                reply.addProperty("m", "no such job");
            } else {
                job.polls++;
                boolean done = job.polls >= POLLS_TO_FINISH;
                JsonObject d = jobData(string(req, "jobId"), done ? "success" : "processing");
                JsonArray results = new JsonArray();
                if (done && !job.inputs.isEmpty()) results.add(job.inputs.get(0));
                d.add("responseUrls", results);
                reply.add("d", d);
            }
        } else {
            String id = "job" + ids.incrementAndGet();
            jobs.put(id, new Job(inputs(req)));
            reply.add("d", jobData(id, "processing"));
        }
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Video jobs: .../create (imageUrls[]), .../result and .../cancel (taskId); the result is /files/ID.mp4. */
    private static void video(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JsonObject req = json(readAll(ex.getRequestBody()));
        JsonObject reply = new JsonObject();
        reply.addProperty("c", 200);
        reply.addProperty("m", "ok");
        Job job = jobs.get(string(req, "taskId"));
        if (path.endsWith("/create")) {
            List<String> inputs = new ArrayList<>();
            if (req.has("imageUrls")) for (JsonElement e : req.getAsJsonArray("imageUrls")) inputs.add(e.getAsString());
            String id = "job" + ids.incrementAndGet();
            jobs.put(id, new Job(inputs));
            reply.add("d", jobData(id, "processing"));
        } else if (path.endsWith("/cancel")) {
            if (job != null) job.cancelled = true;
        } else if (path.endsWith("/result") && job != null && !job.cancelled) {
            boolean done = ++job.polls >= POLLS_TO_FINISH && !job.inputs.isEmpty();
            JsonObject d = jobData(string(req, "taskId"), done ? "success" : "processing");
            if (done) {
                String image = job.inputs.get(0);
                String id = "v" + ids.incrementAndGet() + ".mp4";
                files.put(id, Mp4.ofJpeg(files.getOrDefault(image.substring(image.lastIndexOf('/') + 1), new byte[0])));
                d.getAsJsonArray("responseUrls").add(url() + "/files/" + id);
            }
            reply.add("d", d);
        } else if (path.endsWith("/result")) {
            reply.addProperty("c", 404);
            reply.addProperty("m", "no such job");
        }
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes = files.get(id);
        if (bytes == null) {
            send(ex, 404, new byte[0]);
        } else {
            ex.getResponseHeaders().add("Content-Type", id.endsWith(".mp4") ? "video/mp4" : "image/jpeg");
            send(ex, 200, bytes);
        }
    }

    private static JsonObject jobData(String id, String status) {
        JsonObject d = new JsonObject();
        d.addProperty("jobId", id);
        d.addProperty("async", true);
        d.addProperty("waitTime", 1);
        d.addProperty("jobStatus", status);
        d.add("responseUrls", new JsonArray());
        return d;
    }

    /** The image URLs of a create body: styleParams.requestUrls[].imgUrl, or imagePaths[]. */
    private static List<String> inputs(JsonObject req) {
        List<String> out = new ArrayList<>();
        JsonObject style = req.has("styleParams") && req.get("styleParams").isJsonObject()
                ? req.getAsJsonObject("styleParams") : null;
        if (style != null && style.has("requestUrls")) {
            for (JsonElement e : style.getAsJsonArray("requestUrls")) {
                if (e.isJsonObject() && e.getAsJsonObject().has("imgUrl")) {
                    out.add(e.getAsJsonObject().get("imgUrl").getAsString());
                }
            }
        } else if (req.has("imagePaths") && req.get("imagePaths").isJsonArray()) {
            for (JsonElement e : req.getAsJsonArray("imagePaths")) out.add(e.getAsString());
        }
        return out;
    }

    /** The contents of each multipart part that carries a file name. */
    private static List<byte[]> parts(byte[] body, String boundary) {
        List<byte[]> out = new ArrayList<>();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int next = indexOf(body, marker, start + marker.length);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int from = headersEnd + 4;
                int to = next - 2; // the CRLF before the next boundary
                if (headers.contains("filename=") && to >= from) {
                    byte[] part = new byte[to - from];
                    System.arraycopy(body, from, part, 0, part.length);
                    out.add(part);
                }
            }
            start = next;
        }
        return out;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static JsonObject json(byte[] bytes) {
        try {
            JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    // ---- Stitch (StitchAlgorithm): upload and stitch paths that the content server hands here ----
    private static final Map<String, String> stitches = new ConcurrentHashMap<>();

    /**
     * The content server's paths of StitchAlgorithm: .../multipleUpload (as /algo/v1/upload),
     * /algo/v1/stitch/create ({urls: [left, right]} -> taskId, at once the two uploaded pictures
     * side by side at the left one's height) and /algo/v1/stitch/query ({taskId} -> taskStatus
     * "success" with responseUrl, or "fail").
     */
    public static void stitch(HttpExchange ex) throws IOException {
        start();
        String path = ex.getRequestURI().getPath();
        if (path.endsWith("/multipleUpload")) {
            upload(ex);
            return;
        }
        JsonObject req = json(readAll(ex.getRequestBody()));
        JsonObject d = new JsonObject();
        if (path.endsWith("/create")) {
            JsonArray urls = req.getAsJsonArray("urls");
            String id = "stitch" + ids.incrementAndGet();
            stitches.put(id, sideBySide(urls.get(0).getAsString(), urls.get(1).getAsString()));
            d.addProperty("taskId", id);
        } else {
            String file = stitches.get(string(req, "taskId"));
            d.addProperty("taskStatus", file == null ? "fail" : "success");
            if (file != null) d.addProperty("responseUrl", url() + "/files/" + file + ".jpg");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("c", 200);
        reply.addProperty("m", "ok");
        reply.add("d", d);
        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String sideBySide(String left, String right) throws IOException {
        java.awt.image.BufferedImage l = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(files.get(fileId(left))));
        java.awt.image.BufferedImage r = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(files.get(fileId(right))));
        int rw = r.getWidth() * l.getHeight() / r.getHeight();
        java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(l.getWidth() + rw, l.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.drawImage(l, 0, 0, null);
        g.drawImage(r, l.getWidth(), 0, rw, l.getHeight(), null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(out, "jpg", bytes);
        String id = "f" + ids.incrementAndGet();
        files.put(id + ".jpg", bytes.toByteArray());
        return id;
    }

    private static String fileId(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
    // ---- end of stitch ----
}
