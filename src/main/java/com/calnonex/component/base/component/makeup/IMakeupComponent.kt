/*
 * Declares a makeup effect component. handleMakeupWithoutUI applies a makeup resource to a bitmap
 * at a given strength and passes the result to finishBlock. setSourceData takes parallel lists of
 * bitmaps, resources and strengths for browsing. Edits are kept with saveEditResult or dropped
 * with cancelEdit, and the host forwards lifecycle events to it.
 */
package com.calnonex.component.base.component.makeup

import android.graphics.Bitmap
import android.view.ViewGroup
import app.bitmap.BitmapPool
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.IBaseComponent
import com.calnonex.component.base.res.Res

interface IMakeupComponent: IBaseComponent {

    override var bmpPool: BitmapPool
        get() = super.bmpPool
        set(value) {
            super.bmpPool = value
        }
    /**
     * @param viewGroup 加载图层
     * @param isBundled 是否使用包内素材,默认false,true-为包内，false-非包内
     * @param makeupRes 妆容素材
     * @param bitmap 妆容显示图
     * @param strength 强度
     */
    fun handleMakeupWithoutUI(viewGroup: ViewGroup, isBundled: Boolean = false, makeupRes: Res, bitmap: Bitmap, strength: Float, finishBlock: (Bitmap) -> Unit)

    /**
     * @note 浏览页面
     */
    fun setSourceData(sourceShowBmps: List<Bitmap>, makeupRes: List<Res>, strength: List<Float>)

    /**
     * Entries are nullable, so a position in the array may hold no result.
     */
    fun getResult(): Array<Bitmap?>

    /**
     * @note 编辑页面清除素材
     */
    fun clearRes()


    fun cancelEdit()

    fun saveEditResult()

    fun setEffectCallback(effectCallback: EffectCallback)

    fun setEffectConfig(effectConfig: EffectConfig)

    fun onResume()

    fun onPause()

    fun onDestory()

}
