/*
 * Stand-in for the slide player module's manager over the native slide engine (not in the tree).
 * It renders nothing: it reads the slide's size and length from compose.json ("width", "height",
 * "duration" in ms, default 720x1280 and 5 s), and reports the engine's events to the preview
 * callback on the calling thread: loadRes -> onSlideLoadResReady, prepare -> onSlideReady,
 * startPreview -> glOnSlidePrepareRender and onSlidePlay, pause/resume/stop. While it plays, the
 * slide's clock runs on the main looper: each 40 ms frame reports glOnSlidePrepareRender and
 * onSlidePlayProgress with the position, back to 0 at the end when looping. The slide's AE text
 * layers (compose.json layers with a "property" text) show as plain text views on the player view
 * (PlayerView); updateAeTextView hands an edited text to replaceRes as an SPAeTextParam (the
 * engine's text replacement), which puts it into its layer's view; seekToAeText seeks to the
 * layer's start. An export (on its own
 * thread, like the engine's) writes a one-frame video (aiserver.Mp4) of the slide resolution: a
 * black frame with the watermark that was set drawn into its rect, reporting start, progress and
 * finish (or cancel) to the export callback. It keeps the background music config last set.
 */
package com.cydelor.slideplayer.module.player

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import app.callback.FrameImageCallback
import com.calnonex.component.base.component.music.IMusicConfig
import com.calnonex.component.base.component.player.IExportCallback
import com.calnonex.component.base.component.player.IPlayerManager
import com.calnonex.component.base.component.player.IPlayerView
import com.calnonex.component.base.component.player.IPreviewCallback
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.sticker.IStickerView
import com.calnonex.component.base.component.text.IAeTextView
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import com.cydelor.slideplayersdk.bean.SPFontInfo
import com.cydelor.slideplayersdk.bean.SlideInfo
import com.cydelor.slideplayersdk.param.SPAeTextParam
import com.cydelor.slideplayersdk.param.SPResParam
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

class PlayerManager : IPlayerManager {
    private var callback: IPreviewCallback? = null
    private var view: PlayerView? = null
    private var info = SlideInfo(720, 1280, 5000)
    private var resolution = Point(720, 1280)
    private var position = 0L
    private var status = STATUS_IDLE
    private var exportCallback: IExportCallback? = null

    /** The background music last set (the engine would mix it into the preview and the export). */
    var bgMusicConfig: IMusicConfig? = null
        private set
    private var watermark: Bitmap? = null
    private var watermarkRect = RectF()
    @Volatile
    private var exportCancelled = false
    private var loop = false
    private val main = Handler(Looper.getMainLooper())
    private val frame = object : Runnable {
        override fun run() {
            if (status != STATUS_PLAYING) return
            position += FRAME_MS
            if (position > info.duration) {
                if (!loop) return onPlayControllerPause()
                position = 0
            }
            callback?.glOnSlidePrepareRender(position)
            callback?.onSlidePlayProgress(position)
            main.postDelayed(this, FRAME_MS)
        }
    }

    private fun play() {
        status = STATUS_PLAYING
        main.removeCallbacks(frame)
        main.postDelayed(frame, FRAME_MS)
    }

    override fun init(context: Context) = Unit
    override fun getTextExportDir(): String = ""
    override fun setLoop(isLoop: Boolean) { loop = isLoop }
    override fun setLayerVisible(index: Int, isVisible: Boolean) = Unit
    override fun setBgMusicConfig(musicConfig: IMusicConfig) { bgMusicConfig = musicConfig }
    override fun setTempExportDir(path: String) = Unit
    override fun setSlideResolution(size: Point) { resolution = size }
    override fun getCurrentAeTextView(layer: ILayer): IAeTextView? = view?.findAeTextView(layer.id)
    override fun isSeeking(): Boolean = false
    override fun seekTo(duration: Float?) { position = duration?.toLong() ?: position }

    override fun loadRes(resPath: String, slideId: String, isReload: Boolean) {
        val file = File(resPath, slideId)
        if (file.isFile) {
            val json = runCatching { JSONObject(file.readText()) }.getOrDefault(JSONObject())
            info = SlideInfo(json.optInt("width", 720), json.optInt("height", 1280), json.optLong("duration", 5000))
            view?.clearAeTexts()
            val layers = json.optJSONArray("layers")
            for (i in 0 until (layers?.length() ?: 0)) {
                val layer = layers!!.getJSONObject(i)
                val text = layer.optJSONObject("property")?.optString("text") ?: continue
                val c = layer.optJSONArray("constraints")
                val constraints = FloatArray(4) { (c?.optDouble(it, 0.0) ?: 0.0).toFloat() }
                view?.aeTextView(layer.optString("id"), constraints)?.text = text
            }
        }
        view?.slideView?.setFrameSize(info.width, info.height)
        status = STATUS_LOADED
        callback?.onSlideLoadResReady()
    }

    override fun onPlayControllerResume() { play(); callback?.onSlideResume() }
    override fun onPlayControllerPause() { status = STATUS_PAUSED; callback?.onSlidePause() }
    override fun setPreviewCallback(previewCallback: IPreviewCallback) { callback = previewCallback }
    override fun setPlayerView(playView: IPlayerView?) { view = playView as? PlayerView }
    override fun setAutoPlay(isAutoPlay: Boolean) = Unit
    override fun setDecodeDisableMediaCodec(isDecodeDisableMediaCodec: Boolean) = Unit
    override fun getSlideInfoWidth(): Int = info.width
    override fun getSlideInfoHeight(): Int = info.height
    override fun replaceRes(index: Int, srcPath: String, desPath: String) = Unit
    override fun setWatermark(watermarkResource: Bitmap?) { watermark = watermarkResource }
    override fun setWatermark(watermarkResource: Drawable) = Unit
    override fun setWatermark(watermarkResource: Int) = Unit
    override fun replaceRes(param: SPResParam) {
        val kv = param.toKVParam()
        if (kv.resType != 6) return
        val values = kv.value.filterNotNull().associate { it.key to it.value }
        val name = values["name"] as? String ?: return
        (values["text"] as? String)?.let { view?.findAeTextView(name)?.text = it }
    }
    override fun setLayerDrawArea(index: Int, drawArea: RectF) = Unit
    override fun prepare(position: Long) { this.position = position; callback?.onSlideReady() }
    override fun setWatermarkRect(watermarkRect: RectF) { this.watermarkRect = RectF(watermarkRect) }
    override fun getSlideInfo(): SlideInfo = info
    override fun holdSeek(isHold: Boolean) = Unit
    override fun findEngineLayerId(engineType: Int): Int = -1
    override fun getSlideDuration(): Long = info.duration
    override fun getStatus(): Int = status
    override fun setSoundOff(isSoundOff: Boolean) = Unit
    override fun setDyTextConfigs(dyTextConfigs: List<IDynamicTextConfig>) = Unit
    override fun setDynamicTextView(dynamicTextView: List<IDynamicTextView>) = Unit
    override fun setStickerView(stickerView: List<IStickerView>) = Unit
    override fun setStaticEditConfig(staticElements: List<IStaticElement>, triggerBean: TriggerBean?) = Unit
    override fun setStaticEditContainer(editContainer: ViewGroup) = Unit
    override fun getSlideResolution(): Point = resolution
    override fun getFrameImageAsync(timestamp: Long, callback: FrameImageCallback) = Unit

    override fun startPreview() {
        play()
        callback?.glOnSlidePrepareRender(position)
        callback?.onSlidePlay()
    }

    override fun stopPreview() { status = STATUS_IDLE; callback?.onSlideStop() }
    override fun releaseCodec() = Unit
    override fun onPlayControllerDestroy() { status = STATUS_IDLE }
    override fun onSlideViewResume() = Unit
    override fun cancelExport() { exportCancelled = true }

    override fun startExport(exportPath: String) {
        val callback = exportCallback ?: return
        val mark = watermark
        val rect = RectF(watermarkRect)
        exportCancelled = false
        Thread {
            callback.onExportStart()
            val frame = Bitmap.createBitmap(resolution.x, resolution.y, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(frame)
            canvas.drawColor(Color.BLACK)
            if (mark != null && !rect.isEmpty) {
                val w = resolution.x.toFloat()
                val h = resolution.y.toFloat()
                canvas.drawBitmap(mark, null, RectF(rect.left * w, rect.top * h, rect.right * w, rect.bottom * h), null)
            }
            callback.onExportProgress(0.5f)
            if (exportCancelled) return@Thread callback.onExportCancel()
            val jpeg = ByteArrayOutputStream().also { frame.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
            val written = runCatching { File(exportPath).writeBytes(aiserver.Mp4.ofJpeg(jpeg)) }.isSuccess
            if (exportCancelled) return@Thread callback.onExportCancel()
            callback.onExportProgress(1f)
            callback.onExportFinish(written, if (written) 0 else -1)
        }.start()
    }
    override fun updateAeTextView(currentText: String, layer: ILayer) {
        val param = SPAeTextParam()
        param.name = layer.id
        replaceRes(param.setParam("text", currentText))
    }

    override fun seekToAeText(layer: ILayer) {
        position = layer.start
        getCurrentAeTextView(layer)?.setVisible(android.view.View.VISIBLE)
    }
    override fun onSlideViewPause() = Unit
    override fun destroyPreviewCondition() = Unit
    override fun replaceExtraImage(index: Int, bitmap: Bitmap?, area: RectF?) = Unit
    override fun replaceImage(mlevelIndex: Int, desc: String, typeStr: String?, area: RectF?) = Unit
    override fun setExportCallback(exportCallback: IExportCallback) { this.exportCallback = exportCallback }
    override fun onDestroy() { callback = null; view?.slideView?.release() }
    override fun setLogLevel(logLevel: Int) = Unit
    override fun registerLayerId(engineType: Int): Int? = null
    override fun registerFont(fontInfo: SPFontInfo) = Unit
    override fun registerFonts(fontsList: List<SPFontInfo>) = Unit

    companion object {
        const val STATUS_IDLE = 0
        const val STATUS_LOADED = 1
        const val STATUS_PLAYING = 2
        const val STATUS_PAUSED = 3
        private const val FRAME_MS = 40L
    }
}
