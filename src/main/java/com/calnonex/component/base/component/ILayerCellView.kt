/*
 * Declares what a layer cell view exposes: its id, blend flag, transform values, teardown and
 * bitmap handling.
 */
package com.calnonex.component.base.component

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup

interface ILayerCellView {

    fun getLayerId(): String

    fun getRootPath(): String?

    fun setBlend(value: Int)

    val isBlend: Boolean

    val isEditable: Boolean

    fun getTranslationX(): Float

    fun getTranslationY(): Float

    fun getScaleX(): Float

    fun getScaleY(): Float

    var viewType: String

    /**
     * view销毁
     */
    fun destroy()

    /**
     * 素材释放
     */
    fun releaseElement()

    fun getBitmapForManualEdit(bitmap: Bitmap): Bitmap

    /**
     * Does nothing by default, so only implementations that host child views need to override it.
     */
    fun addSubView(view: View, param: ViewGroup.LayoutParams? = null) {}
}
