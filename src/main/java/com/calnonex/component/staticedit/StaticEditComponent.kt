package com.calnonex.component.staticedit

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.edit.param.ICutoutEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.staticedit.param.LayerEditParam
import action.AsyncActionListener
import com.calnonex.component.base.component.static_edit.ActionResult
import com.calnonex.component.base.component.static_edit.FilterEditParam
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStoryConfig
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IAeTextView
import com.calnonex.component.base.FloatUtils
import com.calnonex.component.staticedit.bean.Layer
import com.calnonex.component.staticedit.bean.LayerElement
import com.calnonex.component.staticedit.bean.LayerImageData
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.LayoutResolver
import com.calnonex.component.staticedit.bean.StaticEditConfig
import com.calnonex.component.staticedit.param.LayerEditStateManager
import com.calnonex.component.staticedit.view.StaticModelRootView
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import java.io.File

/**
 * The static edit component over a template's folder: setConfig reads its compose.json, makes an
 * element per layer, binds them to the cell views of its StaticModelRootView and reports
 * conditionReady; pictures go into the editable layers' elements and cells. The layers'
 * cloud effects need the effect engines, which are not in the build: autoProcessEffect ends at
 * once with no action results.
 */
class StaticEditComponent : IStaticEditComponent {
    private val main = Handler(Looper.getMainLooper())
    private var callback: IStaticEditCallback? = null
    private var asyncListener: AsyncActionListener? = null
    private var autoProcessBlock: (() -> Unit)? = null
    private var rootView: StaticModelRootView? = null
    private var layout = Layout()
    private val layerRes = mutableMapOf<String, Pair<String?, String?>>()
    private var elements: List<IStaticElement> = emptyList()
    private lateinit var context: Context

    /** Each layer's edit state and effect steps. */
    val layerEditStateManager = LayerEditStateManager()

    fun getContext(): Context = context

    override val staticEditView: View? get() = rootView
    override val layers: List<ILayer> get() = layout.layers.orEmpty()
    override val enabledLayers: List<ILayer> get() = layout.layers.orEmpty().filter { it.editable }
    override val editableMediaId: List<String> get() = enabledLayers.map { it.id }
    override val layerCount: Int get() = layers.size
    override var staticEditStoryConfig: IStoryConfig? = null
        private set

    override fun setConfig(config: StaticEditConfig) {
        context = config.context
        val compose = File(config.rootPath, "compose.json")
        layout = LayoutResolver.INSTANCE.resolve(compose)
        if (layout.width > 0 && layout.height > 0) {
            FloatUtils.aspectRatio = layout.width.toFloat() / layout.height
        }
        val viewWidth = config.viewWidth.toInt()
        val viewHeight = config.viewHeight.toInt()
        elements = layout.layers.orEmpty().map { LayerElement(it, config.rootPath, viewWidth, viewHeight) }
        val storyElements = elements
        staticEditStoryConfig = object : IStoryConfig {
            override fun getElements(): List<IStaticElement> = storyElements
        }
        rootView = StaticModelRootView(config.context).apply {
            bindElements(elements, viewWidth, viewHeight, config.editable, config.isFromMyStory)
        }
        main.post { callback?.conditionReady() }
    }

    override fun setCallback(callback: IStaticEditCallback?) {
        this.callback = callback
    }

    override fun setAsyncActionListener(listener: AsyncActionListener?) {
        asyncListener = listener
    }

    override fun setAutoProcessBlock(block: (() -> Unit)?) {
        autoProcessBlock = block
    }

    override fun setResToLayer(res: Pair<String?, String?>, layerId: String, complete: () -> Unit) {
        layerRes[layerId] = res
        val picture = res.second?.takeIf { it.isNotEmpty() } ?: res.first
        val cell = rootView?.getCell(layerId)
        if (cell == null || picture == null) {
            complete()
            return
        }
        val element = cell.getStaticElement()
        element.localImageSrcPath = res.first
        element.localImageTargetPath = picture
        element.engineImgPath = null
        element.lastLocationConstraint = null
        if (File(picture).exists()) {
            cell.addMediaElement(element) { complete() }
        } else {
            cell.addMediaElement(element)
            complete()
        }
    }

    /**
     * The picture a layer's effects start from: its cut-out (kept or read from its file), else the
     * layer's current picture.
     */
    fun getLayerP2_1BmpViaId(layerId: String): Bitmap? {
        val param = layerEditStateManager.getLayerParam(layerId)
        param?.p2_1?.takeIf { !it.isRecycled }?.let { return it }
        val path = param?.p2_1Path
        if (!path.isNullOrEmpty() && File(path).exists()) {
            return StaticModelUtil.loadBitmap(context, path)?.also { param.p2_1 = it }
        }
        return getCellViewViaLayerId(layerId)?.getP2Bitmap()
    }

    /** The cell view of a layer, or null when the template has no such layer. */
    override fun getCellViewViaLayerId(layerId: String): IStaticCellView? = rootView?.getCell(layerId)

    override fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap? {
        val bitmap = rootView?.getCell(layerId)?.getLayerBitmap() ?: return null
        val scale = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height, 1f)
        return Bitmap.createScaledBitmap(
            bitmap, maxOf(1, (bitmap.width * scale).toInt()), maxOf(1, (bitmap.height * scale).toInt()), true
        )
    }

    override fun enableLayerViaId(layerId: String, enable: Boolean) {
        rootView?.getCell(layerId)?.isEnabled = enable
    }

    override fun releaseLayerBitmap() {
        rootView?.modelCells?.forEach { it.releaseBitmap() }
    }

    override fun autoProcessEffect(block: () -> Unit) {
        autoProcessBlock = block
        main.post { autoProcessBlock?.invoke() }
    }

    override fun getLayerActionsResultList(layerId: String): List<ActionResult> = actionResults[layerId].orEmpty()

    override fun getFilterEditParam(layerId: String, edited: Boolean): FilterEditParam? {
        val layer = layers.firstOrNull { it.id == layerId } as? Layer ?: return null
        return layer.filterPath?.let { FilterEditParam(it, layer.filterStrength) }
    }

    override fun isAIGCAction(action: IAction): Boolean = action.type == "aigc"

    override fun cancelAIGC(cell: IStaticCellView, action: IAction) {}

    override fun cancelTencentFaceDriven(cell: IStaticCellView, action: IAction) {}

    override fun clearSource() {
        layerRes.clear()
        layerEditStateManager.releaseAll()
    }

    // The editor's members.

    override val layerData: List<ILayerImageData>
        get() = layout.layers.orEmpty().map { LayerImageData(it) }

    override val aeTextLayers: List<ILayer> get() = layers.filter { it.property != null }

    override val modelDuration: Long get() = layout.duration

    override val bgColor: Int get() = layout.backgroundColor()

    /** The component makes no AE text views: their renderer, the engine's text layer, is not in the build. */
    override fun getAeTextViewByLayerId(layerId: String): IAeTextView? = null

    override fun processEffectByLayerId(layerId: String, callback: (List<ActionResult>) -> Unit) {
        main.post { callback(getLayerActionsResultList(layerId)) }
    }

    override fun clearLayerEditParam(layerId: String) {
        layerEditStateManager.discardPendingParam(layerId)
        layerEditStateManager.getLayerParam(layerId)?.releaseBmp()
        layerEditStateManager.removeLayer(layerId)
    }

    override fun clearLayerBmpForReplace(layerId: String) {
        layerEditStateManager.resetLayerBitmaps(layerId)
        rootView?.getCell(layerId)?.releaseBitmap()
    }

    override fun cancelAdjustEdit() {
        manualAdjust.cancel()
        cutoutSaveBlock = null
        layers.forEach { layerEditStateManager.discardPendingParam(it.id) }
    }

    override fun releaseAllStaticCellView(layerId: String) {
        val cell = rootView?.getCell(layerId) ?: return
        cell.releaseBitmap()
        cell.getImgTypeLayerViews().forEach { it.releaseBitmap() }
    }

    // The adjust and cut-out pages' members.

    private val manualAdjust = ManualAdjust { rootView?.modelCells.orEmpty() }
    private var cutoutSaveBlock: (() -> Unit)? = null

    override fun getTargetMediaLayerData(layerId: String): List<ILayerImageData> {
        val refs = getCellViewViaLayerId(layerId)?.imgTypeLayerIds.orEmpty()
        return layerData.filter { it.id == layerId || it.id in refs }.toMutableList()
    }

    override fun updateSelectedLayer(data: ILayerImageData) {
        manualAdjust.select(getCellViewViaLayerId(data.id))
    }

    override fun initManualStaticEditView(container: ViewGroup, touchContainer: ViewGroup, rectContainer: ViewGroup) {
        rootView?.let { manualAdjust.init(it, container, touchContainer, rectContainer) }
    }

    override fun hideLayersExcludeRefLayers(layerId: String) = manualAdjust.hideExcept(layerId)

    override fun updateRectColor(color: Int) {
        manualAdjust.rectColor = color
    }

    override val isAdjustChanged: Boolean get() = manualAdjust.changed || cutoutSaveBlock != null

    override fun saveAdjustEdit() {
        manualAdjust.save()
        cutoutSaveBlock?.invoke()
        cutoutSaveBlock = null
    }

    override fun clearAdjustSource() = manualAdjust.clear()

    override fun getCutoutEditParam(layerId: String): ICutoutEditParam? {
        if (getCellViewViaLayerId(layerId) == null) return null
        return layerEditStateManager.getEditingParam(layerId) as? ICutoutEditParam
    }

    override fun checkMask(layerId: String, color: Int, level: KSizeLevel, callback: (ActionResult?) -> Unit) {
        val param = getCutoutEditParam(layerId) as? LayerEditParam
        val picture = getCellViewViaLayerId(layerId)?.p2Bitmap
        val segment = ComponentFactory.getInstance().getSegmentComponent()
        if (param == null || picture == null || segment == null) {
            main.post { callback(ActionResult(false, null)) }
            return
        }
        if (param.maskPath.isNotEmpty() && File(param.maskPath).exists()) {
            main.post { callback(ActionResult(true, null)) }
            return
        }
        segment.simpleSegmentWithoutUI(context, picture, maxOf(picture.width, picture.height), level, 0, false) { mask, _, _ ->
            param.maskPath = writePng(layerId, "mask", mask)
            param.orgmaskPath = param.maskPath
            param.ksizeLevel = level
            main.post { callback(ActionResult(param.maskPath.isNotEmpty(), null)) }
            Unit
        }
    }

    override fun saveSegmentResult(
        layerId: String, maskBitmap: Bitmap, orgMaskBitmap: Bitmap, resultBitmap: Bitmap, sourceBitmap: Bitmap,
        level: KSizeLevel, complete: () -> Unit
    ) {
        val param = layerEditStateManager.getEditingParam(layerId) as LayerEditParam
        param.maskPath = writePng(layerId, "mask", maskBitmap)
        param.orgmaskPath = writePng(layerId, "orgmask", orgMaskBitmap)
        param.p2_1Path = writePng(layerId, "p2_1", resultBitmap)
        param.p2_1 = resultBitmap
        param.ksizeLevel = level
        main.post(complete)
    }

    override fun setEditSaveBlockForCutout(block: () -> Unit) {
        cutoutSaveBlock = block
    }

    override fun saveParamEdit(layerId: String, keep: Boolean) {
        if (!keep) {
            layerEditStateManager.discardPendingParam(layerId)
            return
        }
        val param = layerEditStateManager.getEditingParam(layerId)
        layerEditStateManager.updateLayerParam(layerId, param)
        val cell = getCellViewViaLayerId(layerId) ?: return
        if (param.p2_1Path.isNotEmpty()) {
            cell.engineImgPath = param.p2_1Path
            StaticModelUtil.loadBitmap(context, param.p2_1Path)?.let { cell.setFrontBitmap(it) }
        }
    }

    override fun keepBmpEdit(layerId: String, action: ActionType) {
        layerEditStateManager.addAction(layerId, action)
    }

    // The effect steps' members. The effect engines are not in the build: no effect task runs, so no
    // task has a uid, and an effect hands the picture back as it is.

    private val actionResults = mutableMapOf<String, MutableList<ActionResult>>()

    internal val uiScope = MainScope()

    /** The uid of the layer's running effect task; null, as none runs. */
    internal fun getTaskUid(layerId: String): String? = null

    /** Records an effect action's result on the cell's layer and takes the action off the ones still to run. */
    internal fun handleActionResult(view: IStaticCellView, actions: ArrayList<IAction>, result: ActionResult) {
        actionResults.getOrPut(view.layerId) { mutableListOf() }.add(result)
        result.action?.let { actions.remove(it) }
    }

    /** A layer's picture from an effect's result; without the engine's mask cut, the result itself. */
    internal fun createP2Bitmap(view: IStaticCellView, bitmap: Bitmap): Bitmap = bitmap

    /** Keeps an effect's result as the layer's picture file (p2) when [keep] is set. */
    internal fun updateCellBitmap(view: IStaticCellView, bitmap: Bitmap, keep: Boolean) {
        if (keep) layerEditStateManager.getEditingParam(view.layerId).p2Path = writePng(view.layerId, "p2", bitmap)
    }

    /** Writes a layer's new background picture to [path]. */
    internal fun updateBackgroundBitmap(bitmap: Bitmap, path: String) {
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Shows a new background in the cell; the stroke engine that draws [stroke] over it is not in the build. */
    internal fun updateBackgroundWithStroke(bitmap: Bitmap, cell: IStaticCellView, stroke: Bitmap?) {
        main.post { cell.setP2Bitmap(bitmap) }
    }

    /** The layer's picture for the blur step; without the blur engine, its cut-out as it is. */
    internal fun loadBlurBitmap(context: Context, layerId: String): Bitmap? = getLayerP2_1BmpViaId(layerId)

    /** The bokeh step over [source] and [mask]; without the engine the picture stays, and [done] hears the task's uid. */
    internal fun applyBokeh(
        taskUid: String?, view: IStaticCellView, actions: ArrayList<IAction>, action: IAction, source: Bitmap, mask: Bitmap?,
        done: (String?) -> Unit
    ) = done(taskUid)

    /** Writes a layer's mask or cut-out as a PNG in the app's files; "" when it could not be written. */
    private fun writePng(layerId: String, kind: String, bitmap: Bitmap): String {
        val file = File(File(context.filesDir, "segment").apply { mkdirs() }, "${layerId}_${kind}_${System.nanoTime()}.png")
        return try {
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            file.path
        } catch (e: java.io.IOException) {
            ""
        }
    }
}
