/*
 * Carries an image resource of type 1 with an optional crop area, bitmap, alpha type and face,
 * hair and pose analysis results, and flattens them into an SPKVParam via toKVParam. equals and
 * hashCode defer to SPResParam.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.cydelor.slideplayersdk.alg.SPFaceInfo;
import com.cydelor.slideplayersdk.alg.SPHairInfo;
import com.cydelor.slideplayersdk.alg.SPPoseInfo;
import com.cydelor.slideplayersdk.control.SPKVParam;

import util.RectConverter;

/**
 * For Image Param
 * Refer {@link SPResParam}
 */
public class SPImageParam extends SPResParam {

    public RectF cropArea;
    public int alphaType = 0;
    public Bitmap imageBitmap;
    public SPFaceInfo faceInfo;
    public SPHairInfo hairInfo;
    public SPPoseInfo poseInfo;

    public SPImageParam() {
        resType = 1;
    }

    @Override
    public final SPKVParam toKVParam() {
        SPKVParam param = new SPKVParam();
        param.resType = 1;
        // Six fixed entries in a fixed order: resId, path, layerId, the crop area as floats with
        // tag 7, the bitmap with tag 9 and alphaType with tag 2.
        param.value = new SPKVParam.Value[6];
        param.value[0] = new SPKVParam.Value("resId", resId, 1);
        param.value[1] = new SPKVParam.Value("path", path, 1);
        param.value[2] = new SPKVParam.Value("layerId", layerId, 2);
        param.value[3] = new SPKVParam.Value("cropArea", RectConverter.toFloats(cropArea), 7);
        param.value[4] = new SPKVParam.Value("imageBitmap", imageBitmap, 9);
        param.value[5] = new SPKVParam.Value("alphaType", alphaType, 2);

        // Each analysis result is attached only when it is non-null and contributes the value
        // array from its own KV conversion.
        if (faceInfo != null) {
            param.valueFace = faceInfo.toKVParam().value;
        }
        if (poseInfo != null) {
            param.valueFace = poseInfo.toKVParam().value;
        }
        if (hairInfo != null) {
            param.valueHair = hairInfo.toKVParam().value;
        }
        return param;
    }

    @Override
    public boolean equals(Object o) {
        // Defers to SPResParam, so the fields declared here take no part in equality.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "SPImageParam{" +
                "resType=" + resType +
                "', layerId=" + layerId +
                "', resId='" + resId + '\'' +
                ", path='" + path + '\'' +
                ", cropArea=" + cropArea +
                "', imageBitmap=" + imageBitmap +
                '}';
    }
}
