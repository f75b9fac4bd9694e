package com.calnonex.component.base.component.static_edit

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.component.edit.param.ICutoutEditParam
import com.calnonex.component.base.component.segment.KSizeLevel
import action.AsyncActionListener
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.text.IAeTextView
import com.calnonex.component.staticedit.bean.StaticEditConfig

/**
 * The static edit component: a template's layers (from its compose.json), the media put into
 * them and the effects that run on them.
 */
interface IStaticEditComponent {
    val staticEditView: View?
    val layers: List<ILayer>
    val enabledLayers: List<ILayer>
    /** The ids of the layers that take the user's media, in compose.json's order. */
    val editableMediaId: List<String>
    val layerCount: Int
    /** The layers' elements once the template is read (null before). */
    val staticEditStoryConfig: IStoryConfig?
    fun getCellViewViaLayerId(layerId: String): IStaticCellView?
    /** A picture of a layer's current picture that fits width x height. */
    fun getLayerBitmap(layerId: String, width: Int, height: Int): Bitmap?
    /** A disabled layer's cell takes no touches. */
    fun enableLayerViaId(layerId: String, enable: Boolean)
    /** Drops the cells' pictures; they are read again from their files when shown. */
    fun releaseLayerBitmap()
    fun setConfig(config: StaticEditConfig)
    fun setCallback(callback: IStaticEditCallback?)
    fun setAsyncActionListener(listener: AsyncActionListener?)
    fun setAutoProcessBlock(block: (() -> Unit)?)
    /** Puts a picture (or a video and its cover) into a layer; complete runs once it is in. */
    fun setResToLayer(res: Pair<String?, String?>, layerId: String, complete: () -> Unit)
    /** Runs the layers' automatic effects; block runs once all have ended. */
    fun autoProcessEffect(block: () -> Unit)
    fun getLayerActionsResultList(layerId: String): List<ActionResult>
    fun getFilterEditParam(layerId: String, edited: Boolean): FilterEditParam?
    fun isAIGCAction(action: IAction): Boolean
    fun cancelAIGC(cell: IStaticCellView, action: IAction)
    fun cancelTencentFaceDriven(cell: IStaticCellView, action: IAction)
    fun clearSource()

    // What the editor reads and calls.
    /** Every layer as the editor lists it, in compose.json's order. */
    val layerData: List<ILayerImageData>
    /** The layers that carry an AE text. */
    val aeTextLayers: List<ILayer>
    /** The template's length (ms) and background colour. */
    val modelDuration: Long
    val bgColor: Int
    fun getAeTextViewByLayerId(layerId: String): IAeTextView?
    /** Runs a layer's effects again; callback gets their results. */
    fun processEffectByLayerId(layerId: String, callback: (List<ActionResult>) -> Unit)
    fun clearLayerEditParam(layerId: String)
    fun clearLayerBmpForReplace(layerId: String)
    /** Drops the adjust page's edits that were not applied. */
    fun cancelAdjustEdit()
    fun releaseAllStaticCellView(layerId: String)

    // What the adjust and cut-out pages call.
    /** The layer and the layers that show its picture, as the adjust page lists them. */
    fun getTargetMediaLayerData(layerId: String): List<ILayerImageData>
    fun updateSelectedLayer(data: ILayerImageData)
    /** Puts the static edit view into container; drags on touchContainer move the selected layer. */
    fun initManualStaticEditView(container: ViewGroup, touchContainer: ViewGroup, rectContainer: ViewGroup)
    fun hideLayersExcludeRefLayers(layerId: String)
    fun updateRectColor(color: Int)
    val isAdjustChanged: Boolean
    fun saveAdjustEdit()
    fun clearAdjustSource()
    fun getCutoutEditParam(layerId: String): ICutoutEditParam?
    /** Makes the layer's mask (the segment component's) when it has none; callback gets how it ended. */
    fun checkMask(layerId: String, color: Int, level: KSizeLevel, callback: (ActionResult?) -> Unit)
    fun saveSegmentResult(
        layerId: String, maskBitmap: Bitmap, orgMaskBitmap: Bitmap, resultBitmap: Bitmap, sourceBitmap: Bitmap,
        level: KSizeLevel, complete: () -> Unit
    )
    /** block runs when the adjust edit is saved. */
    fun setEditSaveBlockForCutout(block: () -> Unit)
    /** Keeps (or drops) the layer's pending edit and shows the kept cut-out in the layer. */
    fun saveParamEdit(layerId: String, keep: Boolean)
    fun keepBmpEdit(layerId: String, action: ActionType)
}
