// Stand-in for the slide player engine's resource opener: a path names a file, else an asset of
// the app; null when neither opens.
package util;

import android.content.Context;

import java.io.FileInputStream;
import java.io.InputStream;

public final class StreamOpener {
    public static InputStream open(Context context, String path, int mode) {
        try {
            return new FileInputStream(path);
        } catch (Exception e) {
            try {
                return context.getAssets().open(path);
            } catch (Exception ignored) {
                return null;
            }
        }
    }
}
