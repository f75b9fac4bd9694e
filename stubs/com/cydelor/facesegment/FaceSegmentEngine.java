// Stand-in for the face segment engine (native in the app: smart cut, mask processing, bokeh). It
// finds no subject and blurs nothing: it keeps the picture it is given in slot 0, the mask in
// slot 1, the mask result in slot 2 and the processed mask in slot 3, and hands them back; a smart
// cut leaves the mask as it is and succeeds, a processed mask is a copy of the mask, and apply and
// bokeh leave their pictures as they are.
package com.cydelor.facesegment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import cutout.CutoutResult;

public class FaceSegmentEngine {
    private final Bitmap[] slots = new Bitmap[4];

    public FaceSegmentEngine(Context context) {
    }

    public void setUseCloud(boolean useCloud) {
    }

    public void setImage(Bitmap image) {
        updateBitmap(image, 0);
    }

    public void setMask(Bitmap mask) {
        updateBitmap(mask, 1);
    }

    public void setMaskResult(Bitmap maskResult) {
        updateBitmap(maskResult, 2);
    }

    public void updateBitmap(Bitmap bitmap, int slot) {
        slots[slot] = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /** Draws the slot's picture into out, scaled to out's size; out stays as it is for an empty slot. */
    public void readBitmap(Bitmap out, int slot) {
        Bitmap kept = slots[slot];
        if (kept != null && out != null && out.isMutable()) {
            new Canvas(out).drawBitmap(kept, null, new Rect(0, 0, out.getWidth(), out.getHeight()), null);
        }
    }

    public CutoutResult smartCut(Bitmap source, Bitmap mask, boolean fast) {
        return new CutoutResult(source != null && mask != null);
    }

    public Bitmap processMask(Bitmap mask, int color, int type, int ksize) {
        return mask.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void bokeh(Bitmap source, Bitmap mask, byte[] kernel, int radius) {
    }

    public static void apply(Bitmap source, Bitmap maskResult, int color) {
    }

    public void restore(Bitmap source, Bitmap mask, Bitmap maskResult) {
        updateBitmap(source, 0);
        updateBitmap(mask, 1);
        updateBitmap(maskResult, 2);
    }

    public void release() {
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
    }
}
