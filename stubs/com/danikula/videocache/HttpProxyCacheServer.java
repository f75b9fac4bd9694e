/*
 * Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (not served by the registries
 * here). Instead of a local HTTP proxy it caches each URL into a file of the cache folder, named
 * by the URL's MD5: the first request for a URL starts a download in the background, reporting
 * progress to the URL's listeners, and hands back the URL itself; once the file is complete the
 * proxy URL is that file's URI.
 */
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Caches each URL under the bare MD5 of the URL, without the extension from the URL that the
 * library's default file name generator appends, and sets no size limit on the cache folder, so no
 * file is ever evicted, unlike the library's default size-limited cache.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final ExecutorService downloads = Executors.newFixedThreadPool(2);
    private final Set<String> started = ConcurrentHashMap.newKeySet();
    private final Map<String, List<CacheListener>> listeners = new ConcurrentHashMap<>();

    private HttpProxyCacheServer(File cacheRoot) {
        this.cacheRoot = cacheRoot;
        cacheRoot.mkdirs();
    }

    public String getProxyUrl(String url) {
        File file = getCacheFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        if (started.add(url)) {
            downloads.submit(() -> download(url, file));
        }
        return url;
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    public File getCacheFile(String url) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return new File(cacheRoot, String.format("%032x", new BigInteger(1, digest)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void registerCacheListener(CacheListener listener, String url) {
        // A null listener or URL is accepted here, while the library rejects them with a
        // NullPointerException.
        listeners.computeIfAbsent(url, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void unregisterCacheListener(CacheListener listener, String url) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void unregisterCacheListener(CacheListener listener) {
        for (List<CacheListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    private void download(String url, File target) {
        File partial = new File(target.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            long length = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new java.io.FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        notifyListeners(partial, url, (int) (done * 100 / length));
                    }
                }
            }
            if (partial.renameTo(target)) {
                notifyListeners(target, url, 100);
            }
        } catch (Exception e) {
            partial.delete();
            started.remove(url);
        }
    }

    private void notifyListeners(File file, String url, int percents) {
        List<CacheListener> list = listeners.get(url);
        if (list != null) {
            for (CacheListener listener : list) {
                listener.onCacheAvailable(file, url, percents);
            }
        }
    }

    public static final class Builder {
        private File cacheRoot;

        public Builder(Context context) {
            cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            cacheRoot = file;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot);
        }
    }
}
