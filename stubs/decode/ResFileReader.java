// Stand-in for the render engine's resource file reader (native in the app): open reads the asset
// of the path (mode 1) or the file into memory and hands back a handle; readString hands its text
// over once. A resource that cannot be read gives handle -1 and no text.
package decode;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class ResFileReader {
    private static final Map<Integer, byte[]> opened = new HashMap<>();
    private static int nextHandle = 1;

    public static synchronized int open(Context context, String path, int mode) {
        try (InputStream in = mode == 1 ? context.getAssets().open(path) : new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            opened.put(nextHandle, out.toByteArray());
            return nextHandle++;
        } catch (Exception e) {
            return -1;
        }
    }

    public static synchronized String readString(int handle) {
        byte[] data = opened.remove(handle);
        return data == null ? null : new String(data, java.nio.charset.StandardCharsets.UTF_8);
    }
}
