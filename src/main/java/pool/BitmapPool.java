package pool;

import android.graphics.Bitmap;

/** A pool of bitmaps that are reused by byte size and config. */
public interface BitmapPool {
    String logBitmap(int w, int h, Bitmap.Config config);

    Bitmap get(int w, int h, Bitmap.Config config);

    int getSize(Bitmap bitmap);

    Bitmap removeLast();
}
