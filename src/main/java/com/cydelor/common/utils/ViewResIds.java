/*
 * Groups three compile-time int constants, firstResId, secondResId and thirdResId, in one final
 * class.
 */
package com.cydelor.common.utils;

public final class ViewResIds {
    public static final int thirdResId = 2131364349;
    public static final int firstResId = 2131363176;
    public static final int secondResId  = 2131364189;
}
