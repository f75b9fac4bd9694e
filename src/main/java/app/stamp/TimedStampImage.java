/*
 * A stamp image that also carries its position in a timed pack and the time the pack was loaded;
 * together these form its unique key. It never provides a full stamp bitmap, while thumbnails
 * follow the same rules as StampImage.
 */
package app.stamp;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class TimedStampImage extends StampImage {
    private int index;
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public int getIndex() {
        return index;
    }


    public TimedStampImage(Context context, String root) {
        super(context, root);
    }

    public TimedStampImage(Context context, String root, int index, long timestamp) {
        this(context, root);
        this.createTime = timestamp;
        this.index = index;
    }

    /**
     * Unlike StampImage, callers never get a full bitmap here.
     */
    public Bitmap getStamp() {
        return null;
    }


    @Override
    public Bitmap getThumbnail() {
        if (!mRoot.startsWith("/")) {
            return getCachedThumbnail();
        }

        File file = new File(mRoot + "/" + "thumb.png");
        if (!file.exists()) {
            return loadScaledStamp();
        }
        return super.getThumbnail();
    }

    public String getUniqueKey() {
        // Index 2 with time 5000 gives "2_5000".
        return index + "_" + createTime;
    }

    public String getConfigPath() {
        return mRoot + "/config.json";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof TimedStampImage)) return false;
        return mRoot.equals(((TimedStampImage)o).mRoot);
    }

    @Override
    public String toString() {
        return mRoot;
    }
}
