/*
 * Holds one compile-time int constant, layoutResId, in a final class.
 */
package com.cydelor.common.utils;

public final class LayoutResId {
    public static final int layoutResId = 2131559047;
}
