/*
 * Describes a video resource of type 3 with a thumbnail, crop area, start, duration and alpha
 * type, and converts it into an SPKVParam with eight entries. equals and hashCode defer to
 * SPResParam.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.RectF;

import com.cydelor.slideplayersdk.control.SPKVParam;

import util.RectConverter;

/**
 * For Video Res Param
 * Refer {@link SPResParam}
 */
public class SPVideoParam extends SPResParam {

    public String thumbPath;
    public RectF cropArea;
    public float resStart;
    public float resDuration;

    public int alphaType = 0;

    public SPVideoParam() {
        resType = 3;
    }

    @Override
    public final SPKVParam toKVParam() {
        SPKVParam param = new SPKVParam();
        param.resType = 3;
        // Fixed order: resId, path, layerId, the crop area as a float array with tag 7, thumbPath,
        // resStart and resDuration as floats with tag 3, then alphaType with tag 2.
        param.value = new SPKVParam.Value[8];
        param.value[0] = new SPKVParam.Value("resId", resId, 1);
        param.value[1] = new SPKVParam.Value("path", path, 1);
        param.value[2] = new SPKVParam.Value("layerId", layerId, 2);
        param.value[3] = new SPKVParam.Value("cropArea", RectConverter.toFloats(cropArea), 7);
        param.value[4] = new SPKVParam.Value("thumbPath", thumbPath, 1);
        param.value[5] = new SPKVParam.Value("resStart", resStart, 3);
        param.value[6] = new SPKVParam.Value("resDuration", resDuration, 3);
        param.value[7] = new SPKVParam.Value("alphaType", alphaType, 2);
        return param;
    }

    @Override
    public boolean equals(Object o) {
        // Defers to SPResParam, so thumbPath, cropArea, the timing fields and alphaType do not
        // affect equality.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return "SPVideoParam{" +
                "resType=" + resType +
                "', layerId=" + layerId +
                "', resId='" + resId + '\'' +
                ", path='" + path + '\'' +
                ", thumbPath='" + thumbPath + '\'' +
                ", cropArea=" + cropArea +
                "', resStart=" + resStart +
                "', resDuration=" + resDuration +
                ", alphaType=" + alphaType +
                '}';
    }
}
