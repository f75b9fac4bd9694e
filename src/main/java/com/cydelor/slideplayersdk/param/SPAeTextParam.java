/*
 * Holds the parameters of a text resource of type 6 and converts them into an SPKVParam. Callers
 * fill it through chained setParam calls. setParam writes the layer id to the inherited field and
 * keeps only the text, name and typeFace strings in a map, which toKVParam appends after four
 * fixed entries. equals compares the layer id and the name field, and neither equals nor hashCode
 * looks at the map.
 */
package com.cydelor.slideplayersdk.param;

import android.text.TextUtils;

import com.cydelor.slideplayersdk.control.SPKVParam;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * For AE Text Param
 * Refer {@link SPResParam}
 */
public class SPAeTextParam extends SPResParam {

    /**
     * Keys that setParam accepts as strings into extras and that toKVParam emits with tag 1.
     */
    private static final Set<String> textKeys;

    private static final Set<String> reservedKeys;

    private static final Set<String> ignoredKeys;

    static {
        textKeys = new HashSet<>();
        reservedKeys = new HashSet<>();
        ignoredKeys = new HashSet<>();
        textKeys.add("name");
        textKeys.add("text");
        textKeys.add("typeFace");
    }

    public String name;
    /**
     * Filled only by setParam. The public name field is a separate value from an extras entry
     * keyed "name", and toKVParam emits both.
     */
    private final HashMap<String, Object> extras = new HashMap<>();

    public SPAeTextParam() {
        resType = 6;
    }

    /**
     * Requires an exact class match, so a subclass instance is rejected, and a null data throws
     * NullPointerException.
     */
    private boolean isExactClass(Object data, Class clazz) {
        return data.getClass() == clazz;
    }

    public static boolean isTextKey(String key) {
        return textKeys.contains(key);
    }

    @Override
    public final SPKVParam toKVParam() {
        SPKVParam param = new SPKVParam();
        param.resType = 6;
        // Four fixed slots plus one per extras entry, e.g. with text and typeFace set the array
        // length is 6. Extras follow in HashMap iteration order, which is unspecified.
        param.value = new SPKVParam.Value[4 + extras.size()];
        param.value[0] = new SPKVParam.Value("resId", resId, 1);
        param.value[1] = new SPKVParam.Value("path", path, 1);
        param.value[2] = new SPKVParam.Value("layerId", layerId, 2);
        param.value[3] = new SPKVParam.Value("name", name, 1);
        int index = 0;
        for (Map.Entry<String, Object> entry : extras.entrySet()) {
            String Key = entry.getKey();
            Object Value = entry.getValue();
            if (isTextKey(Key)) {
                param.value[4 + index] = new SPKVParam.Value(Key, Value, 1);
            }
            index++;
        }

        return param;
    }

    /**
     * Drops unknown keys and wrongly typed values without error, and a repeated key replaces its
     * earlier value. Returns this so calls can be chained.
     */
    public <T> SPAeTextParam setParam(String key, T param) {
        boolean updateExtras = true;
        if (TextUtils.equals(key, "layerId") && isExactClass(param, Integer.class)) {
            this.layerId = (Integer) param;
            updateExtras = false;
        } else if ((TextUtils.equals(key, "text") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "name") && isExactClass(param, String.class))
                || (TextUtils.equals(key, "typeFace") && isExactClass(param, String.class))) {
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

        SPAeTextParam that = (SPAeTextParam) o;
        return layerId == that.layerId
                && TextUtils.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "SPAeTextParam{" +
                "layerId=" + layerId +
                ", resType=" + resType +
                ", name=" + name +
                '}';
    }
}
