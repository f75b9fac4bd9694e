/*
 * Declares the manager that drives a slide player. It is set up with a Context, loads a resource
 * path for a slide id, is bound to an IPlayerView, and previews, seeks and exports that slide.
 * Text, sticker, static-edit, image and watermark content is attached by index or by layer, and
 * fonts are registered separately. Events reach the host through IPreviewCallback and
 * IExportCallback. Controller pause, resume and destroy are separate from the per-page slide view
 * pause and resume.
 */
package com.calnonex.component.base.component.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import com.cydelor.slideplayersdk.bean.SPFontInfo
import com.cydelor.slideplayersdk.bean.SlideInfo
import com.cydelor.slideplayersdk.param.SPResParam
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.IStickerView
import com.calnonex.component.base.component.text.IAeTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import app.callback.FrameImageCallback

interface IPlayerManager {

    fun init(context: Context)

    fun getTextExportDir(): String

    fun setLoop(isLoop: Boolean)

    fun setLayerVisible(index: Int, isVisible: Boolean)

    fun setBgMusicConfig(musicConfig: IMusicConfig)

    fun setTempExportDir(path: String)

    fun setSlideResolution(size: Point)

    /**
     * The result is nullable, so callers must check it before use.
     */
    fun getCurrentAeTextView(layer: ILayer) : IAeTextView?

    /**
     * 是否在对slide 进行seek
     */
    fun isSeeking() : Boolean

    fun seekTo(duration: Float?)

    /**
     * isReload defaults to true, so callers that omit it request a reload.
     */
    fun loadRes(resPath: String, slideId: String, isReload: Boolean = true)

    fun onPlayControllerResume()

    fun onPlayControllerPause()

    fun setPreviewCallback(previewCallback: IPreviewCallback)

    fun setPlayerView(playView: IPlayerView?)

    fun setAutoPlay(isAutoPlay: Boolean)

    fun setDecodeDisableMediaCodec(isDecodeDisableMediaCodec: Boolean)

    fun getSlideInfoWidth(): Int

    fun getSlideInfoHeight(): Int

    fun replaceRes(index: Int, srcPath: String, desPath: String)

    /**
     * Of the three watermark overloads, only the Bitmap form accepts null.
     */
    fun setWatermark(watermarkResource: Bitmap?)

    fun setWatermark(watermarkResource: Drawable)

    fun setWatermark(watermarkResource: Int)

    fun replaceRes(param: SPResParam)

    fun setLayerDrawArea(index: Int, drawArea: RectF)

    fun prepare(position: Long)

    fun setWatermarkRect(watermarkRect: RectF)

    fun getSlideInfo(): SlideInfo

    fun holdSeek(isHold: Boolean)

    fun findEngineLayerId(engineType: Int): Int

    fun getSlideDuration(): Long

    fun getStatus(): Int

    fun setSoundOff(isSoundOff: Boolean)

    fun setDyTextConfigs(dyTextConfigs: List<IDynamicTextConfig>)

    fun setDynamicTextView(dynamicTextView: List<IDynamicTextView>)

    fun setStickerView(stickerView: List<IStickerView>)

    fun setStaticEditConfig(staticElements: List<IStaticElement>, triggerBean: TriggerBean?)

    fun setStaticEditContainer(editContainer: ViewGroup)

    fun getSlideResolution(): Point

    /**
     * The frame arrives through FrameImageCallback rather than as a return value, so callers must
     * not expect it synchronously.
     */
    fun getFrameImageAsync(timestamp: Long, callback: FrameImageCallback)

    fun startPreview()

    fun stopPreview()

    fun releaseCodec()

    /**
     * 停止并释放播放器资源
     */
    fun onPlayControllerDestroy()

    /**
     * ViewPager的onPause和onResume表示是否是当前page，而不是 Activity/Fragment 的生命周期方法
     */
    fun onSlideViewResume()

    fun cancelExport()

    fun startExport(exportPath: String)

    fun updateAeTextView(currentText: String, layer: ILayer)

    fun seekToAeText(layer: ILayer)

    fun onSlideViewPause()

    /**
     * 释放编辑view
     */
    fun destroyPreviewCondition()

    fun replaceExtraImage(index: Int, bitmap: Bitmap?, area: RectF?)

    fun replaceImage(mlevelIndex: Int, desc: String, typeStr: String?, area: RectF?)

    /**
     * 设置引擎监听事件
     */
    fun setExportCallback(exportCallback: IExportCallback)

    /**
     * 清除文字播放器管理器资源
     */
    fun onDestroy()

    fun setLogLevel(logLevel: Int)

    /**
     * Unlike findEngineLayerId, this returns Int?, so callers must handle a null id.
     */
    fun registerLayerId(engineType: Int): Int?

    /**
     * 字体文件注册：一次仅可设置一个字体
     *
     * @param fontInfo 字体文件的信息，包含字体类型与路径等信息
     *
     */
    fun registerFont(fontInfo: SPFontInfo)

    /**
     * 字体文件批量注册：一次可设置多个字体
     *
     * @param fontsList 多个字体文件信息的列表
     *
     */
    fun registerFonts(fontsList: List<SPFontInfo>)
}
