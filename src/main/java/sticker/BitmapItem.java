/*
 * Sticker whose size and image are those of one non-null bitmap given at construction. copy makes
 * a new item on the same bitmap object, then takes over the matrix, center and rectangles through
 * copyStateTo.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;

import java.util.Objects;

/**
 * Describe:
 * A sticker item that renders a fixed bitmap.
 */

public class BitmapItem extends StickerItem {

    private Bitmap bitmap = null;
    protected Paint paint = null;

    /**
     * Construct a BitmapItem
     *
     */
    public BitmapItem(Context context, Bitmap bktBmp) {
        super(context);
        Objects.requireNonNull(bktBmp);

        bitmap = bktBmp;
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so it never actually throws CloneNotSupportedException.
        return copy();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public void setTextSize(float txtSz) {
        // Do nothing.
    }

    @Override
    public Bitmap toBitmap() {
        // Returns the stored bitmap itself rather than a new render; any copies of this item hold
        // the same object.
        return bitmap;
    }

    @Override
    public BitmapItem copy() {
        BitmapItem item = new BitmapItem(getContext(), bitmap);
        copyStateTo(this, item);
        return item;
    }
}
