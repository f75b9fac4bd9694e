package com.calnonex.component.base.component

import android.graphics.Rect
import com.calnonex.component.base.component.text.IDyTextCallBack
import com.calnonex.component.base.component.text.IDyTextView

/**
 * Every event has an empty default body, so implementers override only the callbacks they actually
 * need.
 */
interface SimpleDyTextCallback: IDyTextCallBack {
    override fun startHandleEffect() {}
    override fun finishHandleEffect() {}
    override fun conditionReady() {}
    override fun onEdit(view: IDyTextView) {}
    override fun onDelete(view: IDyTextView) {}
    override fun onScale(view: IDyTextView) {}
    override fun onTextAreaClick(view: IDyTextView) {}
    override fun onRectChange(rect: Rect) {}

}
