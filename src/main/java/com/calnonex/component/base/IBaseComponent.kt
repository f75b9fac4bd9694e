package com.calnonex.component.base

import app.bitmap.BitmapPool
import com.cydelor.common.utils.AppContext

/**
 * What every engine component shares: the bitmap pool it takes its bitmaps from (the app's one
 * pool unless a component keeps its own). The beauty, blur, music and player
 * interfaces named it IBaseComponentLegacy.
 */
interface IBaseComponent {
    var bmpPool: BitmapPool
        get() = BitmapPool.getInstance(AppContext.getApplication())
        set(value) {}
}
