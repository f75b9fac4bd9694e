/*
 * Loads the bitmaps for one stamp whose files sit under mRoot, either an absolute directory on
 * disk or a relative name handled by the inherited createBitmap helpers. For absolute roots
 * without a thumb.png, stamp.png is decoded directly, density-scaled for thumbnails or subsampled
 * for the full stamp. Otherwise the inherited loaders are used. Two images are equal when their
 * roots match.
 */
package app.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.encrypt.FilterTemplate;
import ioutils.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

import app.trace.AppTrace;

public class StampImage extends FilterTemplate {

    public StampImage(Context context, String path) {
        super(context, path);
    }

    /**
     * Decoding from 320 dpi to the device density scales the bitmap: at 480 dpi, a 100 px wide
     * stamp becomes 150 px. Any failure, including running out of memory, yields null.
     */
    protected Bitmap loadScaledStamp() {
        FileInputStream is = null;
        Bitmap b = null;
        String fname = mRoot + "/" + "stamp.png";
        try {
            is = new FileInputStream(fname);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = true;
            opt.inDensity = 320;
            opt.inTargetDensity = mContext.getResources().getDisplayMetrics().densityDpi;
            b = BitmapFactory.decodeStream(is, null, opt);
        } catch (OutOfMemoryError om) {

        } catch (Exception e) {

        } finally {
            StreamUtils.closeQuietly(is);
        }
        return b;
    }


    private Bitmap loadSampledStamp() {
        FileInputStream is = null;
        Bitmap b = null;
        String fname = mRoot + "/" + "stamp.png";
        try {
            is = new FileInputStream(fname);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Subsampling by getSampleSize reduces memory: a factor of 2 decodes a 400x400 file as
            // 200x200. Errors give null.
            opt.inSampleSize = getSampleSize();
            b = BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(is);
        }
        return b;
    }


    public Bitmap getStamp(){
        // Relative roots skip the file checks below and go straight to createBitmap.
        if(!mRoot.startsWith("/"))
            return createBitmap("stamp.png");

        File file = new File(mRoot + "/" + "thumb.png");
        if(!file.exists()) {
            return loadSampledStamp();
        }else{
            Bitmap b = createBitmap("stamp.png");

            return b;
        }
    }


    @Override
    public Bitmap getThumbnail() {

        if(!mRoot.startsWith("/")){
            return getCachedThumbnail();
        }

        File file = new File(mRoot + "/" + "thumb.png");
        if(!file.exists()) {
            return loadScaledStamp();
        }

        return super.getThumbnail();
    }

    public Bitmap getCachedThumbnail(){
        AppTrace.beginSection("getThumbnail");
        // The thumbnail is held only weakly, so once the collector clears it, it is rebuilt from
        // thumb.png, or from stamp.png if that fails.
        if (mRefThumb == null || mRefThumb.get() == null) {
            Bitmap b = createBitmapScaledByDPI("thumb.png");
            if (b == null) {
                b = createBitmapScaledByDPI("stamp.png");
            }

            if (b != null) {
                mRefThumb = new WeakReference<Bitmap>(b);
            }
        }
        AppTrace.endSection();

        // Null when neither file decoded.
        if (mRefThumb != null && mRefThumb.get() != null) {
            return mRefThumb.get();
        }
        return null;
    }

    @Override
    public String toString() {
        return mRoot;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof StampImage)) return false;
        return mRoot.equals(((StampImage)o).mRoot);
    }
}
