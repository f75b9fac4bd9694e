package com.calnonex.component.base.component.static_edit

import android.view.View
import action.AsyncActionListener
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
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
}
