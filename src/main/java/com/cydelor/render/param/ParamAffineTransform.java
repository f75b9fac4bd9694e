/*
 * Serializable holder for translate, scale, flip, rotation and crop values, whose getters return
 * copies so callers cannot change the stored arrays. reset restores the starting values: no
 * translation, unit scale, no flip, zero rotation and a full 0 to 1 crop.
 */
package com.cydelor.render.param;

import android.graphics.Matrix;

import java.io.Serializable;
import java.util.Arrays;

public class ParamAffineTransform implements Serializable {

    /**
     * Transient, so it is not restored by deserialization; reset creates it again if it is null.
     */
    private transient Matrix matrix = new Matrix();
    private float[] translate;
    private float[] scale;
    private float[] flip;
    private float rotate;
    private float[] crop;

    public ParamAffineTransform() {
        reset();
    }

    public float getRotate() {
        return rotate;
    }

    public float[] getTranslate() {
        return new float[]{translate[0], translate[1]};
    }

    public float[] getScale() {
        return new float[]{scale[0], scale[1]};
    }

    public float[] getFlip() {
        return new float[]{flip[0], flip[1]};
    }

    /**
     * @param flipX 是否水平翻转
     * @param flipY 是否垂直翻转
     */
    public void setFlip(boolean flipX, boolean flipY) {
        // Each axis stores -1 when flipped and 1 otherwise; reset sets both back to 1.
        flip[0] = flipX ? -1 : 1;
        flip[1] = flipY ? -1 : 1;
    }

    public float[] getCrop() {
        return new float[]{crop[0], crop[1], crop[2], crop[3]};
    }

    public void reset() {
        translate = new float[]{0f, 0f};
        scale = new float[]{1f, 1f};
        flip = new float[]{1f, 1f};
        rotate = 0f;
        // Four crop values, starting at 0, 0, 1, 1.
        crop = new float[]{0f, 0f, 1f, 1f};
        if (matrix == null) {
            matrix = new Matrix();
        }
        matrix.reset();
    }

    @Override
    public String toString() {
        return "ParamAffineTransform{" +
                "translate=" + Arrays.toString(translate) +
                ", scale=" + Arrays.toString(scale) +
                ", flip=" + Arrays.toString(flip) +
                ", rotate=" + rotate +
                ", crop=" + Arrays.toString(crop) +
                '}';
    }
}
