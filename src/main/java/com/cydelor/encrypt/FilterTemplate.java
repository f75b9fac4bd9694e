package com.cydelor.encrypt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import ioutils.StreamUtils;

/**
 * A resource folder (a file path, or a path under the assets when it does not start with "/")
 * whose pictures are read by name.
 */
public class FilterTemplate {
    protected Context mContext;
    protected String mRoot;
    protected WeakReference<Bitmap> mRefThumb;

    public FilterTemplate(Context context, String path) {
        mContext = context;
        mRoot = path;
    }

    private InputStream open(String name) throws Exception {
        String path = mRoot + "/" + name;
        return path.startsWith("/") ? new FileInputStream(path) : mContext.getAssets().open(path);
    }

    private Bitmap decode(String name, BitmapFactory.Options opt) {
        InputStream is = null;
        try {
            is = open(name);
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * The picture as it is stored; null when it is missing or cannot be decoded.
     */
    protected Bitmap createBitmap(String name) {
        return decode(name, new BitmapFactory.Options());
    }

    /**
     * The picture read as a 320 dpi image, scaled to the screen density.
     */
    protected Bitmap createBitmapScaledByDPI(String name) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inScaled = true;
        opt.inDensity = 320;
        opt.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
        return decode(name, opt);
    }

    /**
     * Full pictures are decoded at their own size.
     */
    protected int getSampleSize() {
        return 1;
    }

    /**
     * thumb.png of the folder, kept while it is in use.
     */
    public Bitmap getThumbnail() {
        Bitmap b = mRefThumb == null ? null : mRefThumb.get();
        if (b == null) {
            b = createBitmapScaledByDPI("thumb.png");
            if (b != null) {
                mRefThumb = new WeakReference<>(b);
            }
        }
        return b;
    }
}
