/*
 * Base for stickers. One Matrix maps the sticker's own box, (0,0) to (width,height), into display
 * coordinates. Alongside it sit the display rect the sticker was laid out for and a tracked center
 * that rotate and scale pivot on. Subclasses supply size, copying and rendering. setDisplayRect
 * builds contentRect, so it must run before containsPoint; on later calls it carries the transform
 * over by mapping the old rect onto the new one.
 */
package sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.cydelor.common.ui.bean.CtrlTransBean;

/**
 * Describe:
 * 该渲染类的所有坐标相关API都是基于左上角为原点的
 */

public abstract class StickerItem {

    protected Context context = null;
    protected CtrlTransBean transBean;
    private Matrix matrix = null;
    private RectF displayRect = null;
    private float centerX = 0;
    private float centerY = 0;
    private RectF contentRect = null;

    /**
     * Construct a StickerItem
     */
    protected StickerItem(Context context) {
        this.context = context;
        matrix = new Matrix();
    }

    /**
     * 为返回拷贝对象赋值状态
     * @param source
     * @param target
     */
    protected void copyStateTo(StickerItem source, StickerItem target) {
        // Copies values into the target's own Matrix and new RectFs, so transforming one item
        // later leaves the other unchanged.
        target.matrix.set(source.matrix);
        target.centerX = source.centerX;
        target.centerY = source.centerY;
        target.displayRect = new RectF(source.displayRect);
        target.contentRect = new RectF(source.contentRect);
    }

    public abstract int getWidth();

    public abstract int getHeight();

    public abstract StickerItem copy();

    public boolean hasDisplayRect() {
        // A rect with zero width or zero height counts as none, so the next setDisplayRect takes
        // the first-layout path.
        return (null != displayRect) && (0 != displayRect.width()) && (0 != displayRect.height());
    }

    public void translate(float deltaX, float deltaY) {
        // Unlike translateBy, this leaves the pivot center where it was; TextItem uses it to
        // re-center text after a size change.
        matrix.postTranslate(deltaX, deltaY);
    }


    public Context getContext() {
        return context;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    /**
     * Get the sticker's content area in display RectF
     */
    public RectF getDisplayRect() {
        return displayRect;
    }

    /**
     * Get the sticker's content area in sticker RectF
     */
    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Whether the sticker's contains a point(x, y) of display RectF
     */
    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // If the matrix cannot be inverted, invert returns false and the inverse stays the
        // identity.
        matrix.invert(inverse);

        float[] tmp = new float[]{x, y};
        // For example, a sticker only translated by (100, 50) with 80x40 content maps display
        // point (120, 60) to (20, 10), which is inside.
        inverse.mapPoints(tmp);
        return contentRect.contains(tmp[0], tmp[1]);
    }

    public void translateBy(float deltaX, float deltaY) {
        matrix.postTranslate(deltaX, deltaY);

        centerX += deltaX;
        centerY += deltaY;
    }

    public void rotate(float angle) {
        // The angle is in degrees and is post-concatenated, so it applies after every earlier
        // transform, about the tracked center.
        matrix.postRotate(angle, centerX, centerY);
    }

    public void scale(float sx, float sy) {
        matrix.postScale(sx, sy, centerX, centerY); // Scale at rotated local center
    }

    //Text setter
    public void setColor2(int color) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
        // Otherwise, ignored silently
    }


    public void setTransBean(CtrlTransBean transBean) {
        this.transBean = transBean;
    }

    public void setDisplayRect(RectF display) {
        if (hasDisplayRect()) {
            Matrix shift2ReferenceBounds = new Matrix();
            // FILL scales each axis separately: mapping an old 1000x500 rect onto a new 500x500
            // rect halves x only. The center is mapped the same way.
            shift2ReferenceBounds.setRectToRect(displayRect, display, Matrix.ScaleToFit.FILL);
            matrix.postConcat(shift2ReferenceBounds);
            float[] center = new float[]{centerX, centerY};
            shift2ReferenceBounds.mapPoints(center);
            centerX = center[0];
            centerY = center[1];
        } else {
            // Auto-align sticker to center on first time layout
            centerX = getWidth() / 2.0f;
            centerY = getHeight() / 2.0f;
            matrix = new Matrix();
        }

        displayRect = display;

        Log.e("ggg", "display.width = " + getWidth()+".height="+getHeight());
        // Rebuilt from the current size on each call, so it follows any size change made before
        // this point.
        contentRect = new RectF(0.0f, 0.0f, getWidth(), getHeight());
    }

    public void setText(String txt) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
        // Otherwise, ignored silently
    }

    public abstract void setTextSize(float txtSz);

    public void setTypeface(Typeface tf) {
        if (this instanceof TextItem) {
            throw new RuntimeException("Not Supported.");
        }
        // Otherwise, ignored silently
    }

    /**
     * 渲染sticker切片
     * @return
     */
    public Bitmap toBitmap() {
        return null;
    }
}
