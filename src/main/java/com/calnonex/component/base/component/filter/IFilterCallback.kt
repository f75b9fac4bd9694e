package com.calnonex.component.base.component.filter

import android.graphics.Bitmap

/** What the filter component reports to the view it renders in. */
interface IFilterCallback {
    /** The render surface is ready, so a picture can be rendered. */
    fun conditionReady()

    fun startHandleEffect()

    fun finishHandleEffect()

    /** The rendered pictures, in the order of the source pictures. */
    fun finishHandleEffect(bitmapList: List<Bitmap?>)

    fun cancelListener()
}
