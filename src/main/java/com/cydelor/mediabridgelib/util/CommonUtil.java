package com.cydelor.mediabridgelib.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Whether the current language is written right to left.
 */
public class CommonUtil {
    public static boolean isRtlLayout() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
