package com.calnonex.component.base.component.segment

/** What the segment component reports to the cut-out page. */
interface ISegmentCallback {
    fun cancelEdit()
    fun startHandleEffect()
    fun finishHandleEffect()
    /** The mask is shown: the component's view can be added. */
    fun conditionReady()
    fun actionUp()
    /** The edit is saved: getSegmentResult holds the result. */
    fun saveEditResult()
    fun updateEditRecord()
}
