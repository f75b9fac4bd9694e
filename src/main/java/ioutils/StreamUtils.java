/*
 * Static stream helpers built on copy, which moves bytes in 8 KB chunks until the end of the
 * stream; readString collects everything in memory before decoding it. Only the close helpers
 * close anything; readString and copy leave the given streams open.
 */
package ioutils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers: read all of a stream as text, copy one stream into another, close quietly.
 */
public final class StreamUtils {
    private StreamUtils() {
    }

    public static String readString(InputStream is, Charset charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(is, out);
        // Decoding runs once over all the bytes, so a multibyte character split across two buffer
        // reads stays whole.
        return new String(out.toByteArray(), charset);
    }

    public static long copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        // read returns -1 only at the end of the stream. For example, a 20000-byte stream is read
        // as 8192, 8192 and 3616 bytes, and copy returns 20000.
        while ((n = is.read(buffer)) != -1) {
            os.write(buffer, 0, n);
            total += n;
        }
        return total;
    }

    /** Closes each non-null stream; the first failure is thrown after all were tried. */
    public static void close(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable c : closeables) {
            if (c == null) {
                continue;
            }
            try {
                c.close();
            } catch (IOException e) {
                // Later failures are dropped, so the caller sees the earliest one.
                if (first == null) {
                    first = e;
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
