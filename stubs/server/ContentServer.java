// Stand-in for the app content server (com.cydelor.base.net.ServerRequestManager talks to it).
// Serves on 127.0.0.1 at a free port; replies are {"c","m","d"} like com.cydelor.base.bean.BaseResponse.
// Data comes from JSON files in the directory named by the system property content.server.data
// (default stubs/server, relative to the working directory).
// Point the app at it with System.setProperty("content.server.host", ContentServer.start()).
// Paths: /common/config (server-config.json), /common/abtest (abtest.json), /common/version
// (version.json), /template/list (templates.json: groupList, aiLabGroupList, toolGroupList),
// /template/banner (banners.json: bannerList, a banner's sale group), /images/NAME (images/NAME).
// Strings of the data that start with "/images/" are answered as full URLs of this server.
// /promotion/ID.zip: a promotion's image zip made from promotion/*.png (see promotionZip).
// /template/package/ID.zip: a template's package made from the folder template/ID (see templateZip).
// /resource/list (music.json: the cloud music list), /music/package/ID.zip: a track's package from music/ID.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public final class ContentServer {

    private static HttpServer server;

    private ContentServer() {
    }

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:PORT */
    public static synchronized String start() throws IOException {
        if (server == null) {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/common/config", ex -> reply(ex, serverConfig()));
            s.createContext("/common/abtest", ex -> reply(ex, data("abtest.json")));
            s.createContext("/common/version", ex -> reply(ex, data("version.json")));
            s.createContext("/template/list", ex -> reply(ex, data("templates.json")));
            s.createContext("/template/banner", ex -> reply(ex, data("banners.json")));
            s.createContext("/images/", ContentServer::image);
            s.createContext("/promotion/", ContentServer::promotionZip);
            s.createContext("/template/package/", ContentServer::templateZip);
            s.createContext("/resource/list", ex -> reply(ex, data("music.json")));
            s.createContext("/music/package/", ContentServer::musicZip);
            // StitchAlgorithm's upload and stitch (UploaderTask, ServerRequestManager): the AI server stand-in answers
            s.createContext("/algo/v1/aiGenerate-aigc/multipleUpload", aiserver.AiServer::stitch);
            s.createContext("/algo/v1/stitch/", aiserver.AiServer::stitch);
            s.createContext("/", ex -> reply(ex, null));
            // A thread per exchange: an https image load that the app sends here waits out its read
            // timeout without holding the other requests up.
            s.setExecutor(Executors.newCachedThreadPool());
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

    /**
     * The JSON of a data file with every string that starts with "/images/" made a full URL of
     * this server, so items point at the images it serves; null when the file is missing or broken.
     */
    private static JsonElement data(String name) {
        try {
            return withImageUrls(JsonParser.parseString(read(name)));
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonElement withImageUrls(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : o.keySet()) {
                o.add(key, withImageUrls(o.get(key)));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, withImageUrls(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/images/")) {
            return new JsonPrimitive(url() + e.getAsString());
        }
        return e;
    }

    /** GET /images/NAME: the PNG images/NAME of the data directory, or 404. */
    private static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/images/".length());
        File file = new File(new File(dataDir(), "images"), name);
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !file.isFile()) {
            reply(ex, null);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        Replies.send(ex, 200, "image/png", bytes);
    }

    /**
     * GET /promotion/ID.zip: a promotion's image package, built from the PNGs of promotion/ in the
     * data directory. Each PNG is stored under picture/ with every byte inverted, the form that
     * the app's FileUtils.copyFile turns back into the image once unpacked.
     */
    private static void promotionZip(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/promotion/".length());
        File[] pngs = new File(dataDir(), "promotion").listFiles((d, n) -> n.endsWith(".png"));
        if (!name.endsWith(".zip") || name.contains("/") || pngs == null || pngs.length == 0) {
            reply(ex, null);
            return;
        }
        java.util.Arrays.sort(pngs);
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            for (File png : pngs) {
                byte[] bytes = Files.readAllBytes(png.toPath());
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (byte) ~bytes[i];
                }
                zip.putNextEntry(new java.util.zip.ZipEntry("picture/" + png.getName()));
                zip.write(bytes);
                zip.closeEntry();
            }
        }
        byte[] bytes = zipped.toByteArray();
        Replies.send(ex, 200, "application/zip", bytes);
    }

    /**
     * GET /template/package/ID.zip: the package of template ID (its packageUrl), the files of the
     * folder template/ID of the data directory zipped at the package's root (compose.json,
     * trigger.json); 404 when there is no such folder.
     */
    private static void templateZip(HttpExchange ex) throws IOException {
        folderZip(ex, "/template/package/", "template");
    }

    /** GET /music/package/ID.zip: a cloud music track's package, the files of music/ID zipped. */
    private static void musicZip(HttpExchange ex) throws IOException {
        folderZip(ex, "/music/package/", "music");
    }

    private static void folderZip(HttpExchange ex, String prefix, String folder) throws IOException {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        String id = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : "";
        File[] files = id.isEmpty() || id.contains("/") || id.contains("..") ? null
                : new File(new File(dataDir(), folder), id).listFiles(File::isFile);
        if (files == null || files.length == 0) {
            reply(ex, null);
            return;
        }
        java.util.Arrays.sort(files);
        java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(zipped)) {
            for (File file : files) {
                zip.putNextEntry(new java.util.zip.ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        byte[] bytes = zipped.toByteArray();
        Replies.send(ex, 200, "application/zip", bytes);
    }

    private static File dataDir() {
        return new File(System.getProperty("content.server.data", "stubs/server"));
    }

    private static String read(String name) throws IOException {
        File dir = dataDir();
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** 200 with {c:200, m:"success", d:data}, or 404 with c:404 when data is null. */
    private static void reply(HttpExchange ex, JsonElement data) throws IOException {
        Replies.envelope(ex, data, "c", "m", "d");
    }
}
