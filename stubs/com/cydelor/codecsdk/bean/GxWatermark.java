// Stand-in for the codec SDK's watermark: the picture and its area as fractions of the frame.
package com.cydelor.codecsdk.bean;

import android.graphics.Bitmap;
import android.graphics.RectF;

public final class GxWatermark {
    public final Bitmap bitmap;
    public final RectF area;

    public GxWatermark(Bitmap bitmap, RectF area) {
        this.bitmap = bitmap;
        this.area = area;
    }
}
