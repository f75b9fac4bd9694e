package com.calnonex.component.base.component.static_edit

/** What the static edit component reports to its owner. */
interface IStaticEditCallback {
    /** The template's layers are built and the view is ready for media. */
    fun conditionReady()
    fun deleteCellImg(layerId: String)
    fun clickEmptyCellToAddImg(layerId: String)
    fun editAbleMediaLayerClicked(layerId: String)
    fun finisSwapLayers(dragId: String, targetId: String)
    fun startHandleEffect()
    fun finishHandleEffect()
}
