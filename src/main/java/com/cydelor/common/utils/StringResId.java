/*
 * Holds one compile-time int constant, stringResId, in a final class.
 */
package com.cydelor.common.utils;

public final class StringResId {
    public static final int stringResId = 2131951933;
}
