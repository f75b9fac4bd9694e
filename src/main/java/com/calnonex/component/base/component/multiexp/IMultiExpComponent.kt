package com.calnonex.component.base.component.multiexp

import android.graphics.Bitmap
import android.graphics.RectF
import android.view.ViewGroup
import androidx.annotation.ColorInt
import app.bitmap.BitmapPool
import com.cydelor.mediabridgelib.bean.Filter
import com.calnonex.component.base.EffectCallback
import com.calnonex.component.base.EffectConfig
import com.calnonex.component.base.IBaseComponent

/**
 * Results come back through callbacks: getResult and both handleMultiExpWithoutUI overloads report
 * through finishBlock rather than returning a bitmap.
 */
interface IMultiExpComponent: IBaseComponent {

    /**
     * Both accessors forward to the IBaseComponent defaults, so implementers can leave bmpPool as
     * is.
     */
    override var bmpPool: BitmapPool
        get() = super.bmpPool
        set(value) {
            super.bmpPool = value
        }

    /**
     * 删除编辑页面的所有素材
     */
    fun clearRes()

    /**
     * 重置操作界面
     */
    fun resetTouchView()


    /**
     * 处理变脸效果，但不显示界面
     * @param multiExpFilter 变脸滤镜
     * @param sourceBitmap 原图
     * @param strength 滤镜强度
     * @param matrixParam 脸框参数(pair)
     * @param maskParam 蒙版图参数(pair)
     */
    fun handleMultiExpWithoutUI(multiExpFilter: Filter, sourceBitmap: Bitmap, strength: Float, matrixParam: Pair<String, Any?>,
                                maskParam: Pair<String, Any?>, finishBlock: (Bitmap) -> Unit)

    /**
     * This overload also takes a second, ordinary filter. commonFilter and commonFilterStrength
     * may both be null.
     */
    fun handleMultiExpWithoutUI(multiExpFilter: Filter, commonFilter: Filter?,commonFilterStrength:Float?,sourceBitmap: Bitmap, strength: Float, matrixParam: Pair<String, Any?>,
                                maskParam: Pair<String, Any?>, finishBlock: (Bitmap) -> Unit)
    /**
     * 保存编辑的数据
     */
    fun saveEditResult()

    /**
     * 获取编辑的数据
     * @param finishBlock 返回编辑的结果
     */
    fun getResult(finishBlock: (Bitmap) -> Unit)

    /**
     * 取消编辑的数据
     */
    fun cancelEdit()

    /**
     * 设置多重曝光数据
     * @param sourceShowBitmaps 需要应用变脸效果的源图,可以是多张图
     * @param filterList 滤镜列表
     * @param strengthList 强度列表
     * @param paramList 参数列表(pair)
     * @param useFaceProtect 是否使用脸部保护
     */
    fun setSourceData(sourceShowBitmaps: List<Bitmap>, filterList: List<Any>, strengthList: List<Float>, paramList: List<Pair<String, Any?>>, useFaceProtect: Boolean)

    /**
     * 设置多重曝光数据
     * @param multiExpFilter 图一滤镜（变脸滤镜）
     * @param commonFilter 图二滤镜（普通滤镜）
     * @param commonFilterStrength 图二滤镜强度
     * @param sourceBitmap 需要应用变脸效果的源图
     * @param strength 脸框强度
     * @param maskParam 蒙版图参数(pair)
     * @param useFaceProtect 是否使用脸部保护
     */
    fun setSourceData(multiExpFilter: Filter, commonFilter: Filter?, commonFilterStrength:Float?, sourceBitmap: Bitmap, strength: Float, maskParam: Pair<String, Any?>, useFaceProtect: Boolean)

    fun doLandmarkDetector(src: Bitmap)

    /**
     * 处理变脸效果，显示出结果界面
     * @param bottomList 底层显示素材
     * @param isBundled 是否使用包内素材,true-为包内，false-非包内
     * @param bitmap 需要处理的原图
     */
    fun setEffectConfig(bottomList: ViewGroup, isBundled: Boolean, bitmap: Bitmap)

    fun setShowBmp(showBmp: Bitmap)

    /**
     * This overload takes a config object. The ViewGroup overload above is a separate method with
     * the same name.
     */
    fun setEffectConfig(effectConfig: EffectConfig)

    fun setEffectCallback(effectCallback: EffectCallback)

    /**
     * 设置脸框边框线的颜色
     */
    fun setBorderColor(@ColorInt color: Int)

    /**
     * Moving and scaling are set independently, so one can stay on while the other is off.
     */
    fun enableTouch(canMove: Boolean, canScale: Boolean)

    /**
     * getMatrix may return null and setMatrix accepts null, so a read value can always be written
     * back as is.
     */
    fun getMatrix(): FloatArray?
    fun setMatrix(matrix: FloatArray?)
    /**
     * Unlike getMatrix, this area is never null.
     */
    fun getImageArea(): RectF

    fun onResume()

    fun onPause()

    fun onDestory()


}
