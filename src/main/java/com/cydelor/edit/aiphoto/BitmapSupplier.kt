/*
 * Wraps one bitmap as a function that hands back that same bitmap on every call.
 */
package com.cydelor.edit.aiphoto

import android.graphics.Bitmap

/**
 * 返回构造时传入的 bitmap。
 */
internal class BitmapSupplier(private val bitmap: Bitmap) : () -> Bitmap {
    override fun invoke(): Bitmap = bitmap
}
