// Stand-in for the render engine's resource provider (native in the app, which reads its packed
// and hidden resources): here a resource is a plain file at its path, else an asset of that path.
package provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class ResourceProvider {
    private final Context context;

    public ResourceProvider(Context context) {
        this.context = context;
    }

    private InputStream open(String path) throws Exception {
        return new File(path).isFile() ? new FileInputStream(path) : context.getAssets().open(path);
    }

    public boolean isResExist(String path) {
        try (InputStream ignored = open(path)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String decodeStr(String path, int from) {
        try (InputStream in = open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap decodeBitmap(String path, int from) {
        try (InputStream in = open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }
}
