/*
 * An image view that keeps a reference to the last bitmap set through setImageBitmap, a layer id
 * string and the touch listener when it is a TouchListener. Callers can read these back or recycle
 * the bitmap.
 */
package com.calnonex.component.staticedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import touch.TouchListener;

public class StaticEditImageView extends AppCompatImageView {
    private Bitmap imageBitmap;
    private String layerId;
    private boolean editable = false;

    public StaticEditImageView(Context context) {
        super(context);
    }

    private TouchListener touchListener;

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * Recycles the kept bitmap and drops the reference. The drawable shown by the view is not
     * changed here.
     */
    public void recycleImageBitmap() {
        if(null != imageBitmap && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }

    /**
     * Clears both the shown image and the kept reference without recycling the bitmap.
     */
    public void clearImage() {
        setImageBitmap(null);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.imageBitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setLayerId(String layerId) {
        this.layerId = layerId;
    }

    public String getLayerId() {
        return layerId;
    }

    @Override
    public void setOnTouchListener(View.OnTouchListener l) {
        super.setOnTouchListener(l);
        // A listener of another type is still installed, but the stored TouchListener stays
        // unchanged.
        if (l instanceof TouchListener) {
            this.touchListener = (TouchListener)l;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public TouchListener getTouchListener() {
        return touchListener;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
