package com.calnonex.component.base.component.text

import android.graphics.Rect

/** Events of a dynamic text view: its effect's load, the user's taps on it and its box's moves. */
interface IDynamicTextCallback {
    fun startHandleEffect()
    fun finishHandleEffect()
    fun conditionReady()
    fun onEdit(view: IDynamicTextView)
    fun onDelete(view: IDynamicTextView)
    fun onScale(view: IDynamicTextView)
    fun onTextAreaClick(view: IDynamicTextView)
    fun onRectChange(rect: Rect)
}
