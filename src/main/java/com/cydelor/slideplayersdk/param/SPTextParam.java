/*
 * Describes a text resource of type 5 and converts it into an SPKVParam for the player. Callers
 * configure it with chained setParam calls, which accept each known key only with its exact boxed
 * type. setParam writes layerId, textType and index to fields and keeps the rest in an extras map.
 * toKVParam emits five fixed entries, then one per extras entry, picking the tag from the
 * stringKeys and floatKeys sets, and flattens PointF values to float pairs. Equality and hashing
 * use only the layer id, index and text type.
 */
package com.cydelor.slideplayersdk.param;

import android.graphics.PointF;
import android.text.TextUtils;

import com.cydelor.slideplayersdk.control.SPKVParam;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * For Text Param
 * Refer {@link SPResParam}
 */
public class SPTextParam extends SPResParam {

    /**
     * Defaults to 1 and is emitted with tag 2; it changes only through setParam with an Integer.
     */
    public int textType = 1;

    public int index;

    private final HashMap<String, Object> extras = new HashMap<>();

    /**
     * These key sets choose the tag toKVParam gives an extras entry: string keys get 1 and float
     * keys get 3.
     */
    private static Set<String> stringKeys;
    private static Set<String> floatKeys;

    static {
        stringKeys = new HashSet<>();
        stringKeys.add("logoPath");
        stringKeys.add("text");
        stringKeys.add("textColor");
        stringKeys.add("textGravity");
        stringKeys.add("fontPath");
        stringKeys.add("paintStyle");
        stringKeys.add("secondColor");

        floatKeys = new HashSet<>();
        floatKeys.add("fontSize");
        floatKeys.add("lineSpacing");
        floatKeys.add("charSpacing");
        floatKeys.add("strokeWidth");
        floatKeys.add("shadowOffset");
        floatKeys.add("rotate");
        floatKeys.add("startMS");
        floatKeys.add("endMS");
    }

    public SPTextParam() {
        resType = 5;
    }

    /**
     * Requires an exact class match, so subclasses are rejected, and a null data throws
     * NullPointerException.
     */
    private boolean isExactClass(Object data, Class clazz) {
        return data.getClass() == clazz;
    }

    public static boolean isFloatKey(String key) {
        return floatKeys.contains(key);
    }

    public static boolean isStringKey(String key) {
        return stringKeys.contains(key);
    }

    @Override
    public final SPKVParam toKVParam() {
        SPKVParam param = new SPKVParam();
        param.resType = 5;
        // Five fixed slots plus one per extras entry, e.g. with text, fontSize and center set the
        // array length is 8.
        param.value = new SPKVParam.Value[5 + extras.size()];
        param.value[0] = new SPKVParam.Value("resId", resId, 1);
        param.value[1] = new SPKVParam.Value("path", path, 1);
        param.value[2] = new SPKVParam.Value("layerId", layerId, 2);
        param.value[3] = new SPKVParam.Value("textType", textType, 2);
        // Reads the index field; the loop counter declared on the next line shadows it from there
        // on.
        param.value[4] = new SPKVParam.Value("index", index, 2);
        int index = 0;
        // Extras are written in HashMap iteration order, which is unspecified, so an entry's slot
        // after index 4 depends on the set of keys.
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String Key = entry.getKey();
            Object Value = entry.getValue();
            if (isStringKey(Key)) {
                param.value[5 + index] = new SPKVParam.Value(Key, Value, 1);
            } else if (isFloatKey(Key)) {
                param.value[5 + index] = new SPKVParam.Value(Key, Value, 3);
            } else if (Key.equals("center") || Key.equals("boxSize")) {
                // Flattens a PointF to {x, y}, e.g. center (10, 20) becomes [10.0, 20.0] with tag
                // 7.
                PointF pf = (PointF) Value;
                float[] tmpData = {pf.x, pf.y};
                param.value[5 + index] = new SPKVParam.Value(Key, tmpData, 7);
            } else {
                param.value[5 + index] = new SPKVParam.Value(Key, Value, 2);
            }
            index++;
        }
        return param;
    }

    /**
     * Each key must come with its exact boxed type: fontSize must be a Float, so passing 12
     * autoboxes to Integer and is dropped, while 12f is stored. layerId, textType and index go to
     * fields, and the other accepted keys go to extras, replacing any earlier value. Unmatched
     * pairs are ignored, and this is returned for chaining.
     */
    public <T> SPTextParam setParam(String key, T param) {
        boolean updateExtras = true;
        if (TextUtils.equals(key, "layerId") && isExactClass(param, Integer.class)) {
            this.layerId = (Integer) param;
            updateExtras = false;
        } else if (TextUtils.equals(key, "textType") && isExactClass(param, Integer.class)) {
            this.textType = (Integer) param;
            updateExtras = false;
        } else if (TextUtils.equals(key, "index") && isExactClass(param, Integer.class)) {
            this.index = (Integer) param;
            updateExtras = false;
        } else if ((TextUtils.equals(key, "logoPath") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "center") && isExactClass(param, PointF.class))
                || (TextUtils.equals(key, "boxSize") && isExactClass(param, PointF.class))
                || (TextUtils.equals(key, "rotate") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "startMS") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "endMS") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "text") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "textColor") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "textGravity") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "fontPath") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "paintStyle") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "fontSize") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "lineSpacing") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "charSpacing") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "secondColor") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "strokeWidth") && isExactClass(param, Float.class))
                || (TextUtils.equals(key, "shadowOffset") && isExactClass(param, Float.class))) {
            updateExtras = true;
        } else {
            updateExtras = false;
        }

        if (updateExtras) {
            extras.put(key, param);
        }

        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SPTextParam that = (SPTextParam) o;

        // Identity rests on the layer id, index and text type and ignores extras; hashCode hashes
        // the same three ints, so it matches equals.
        return layerId == that.layerId
                && index == that.index
                && textType == that.textType;
    }

    @Override
    public int hashCode() {
        int result = Arrays.hashCode(new int[]{layerId, index, textType});

        return result;
    }

    @Override
    public String toString() {
        return "SPTextParam{" +
                "layerId=" + layerId +
                ", resType=" + resType +
                ", textType=" + textType +
                ", index=" + index +
                '}';
    }
}
