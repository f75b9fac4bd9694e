/*
 * Parameters for a blur combined with an alpha mask: a blur radius defaulting to 6, a mask type
 * code and an optional mask bitmap.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

import params.BaseParam;

public class ParamBlurAlphaMix extends BaseParam {
    public float blurRadius = 6f;

    public int maskType; // 0:圆形蒙层, 1:线性蒙层, 2:不加蒙层
    public Bitmap maskBitmap; // 蒙层纹理

    /**
     * Always returns false.
     */
    public boolean shouldSkipBlur() {
        return false;
    }

    @Override
    public String toString() {
        return "ParamBlurAlphaMix{" +
                ", maskBitmap=" + maskBitmap +
                "blurRadius=" + blurRadius +
                '}';
    }

    public enum TYPE {
        /**
         * The values 0, 1 and 2 match the maskType codes.
         */
        CIRCLE(0), LINEAR(1), NONE(2);

        private int value;

        TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
