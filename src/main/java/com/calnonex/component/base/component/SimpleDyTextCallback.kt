/*
 * Gives eight IDynamicTextCallback methods empty bodies, so an implementer overrides only the
 * events it cares about.
 */
package com.calnonex.component.base.component

import android.graphics.Rect
import com.calnonex.component.base.component.text.IDynamicTextCallback
import com.calnonex.component.base.component.text.IDynamicTextView

interface SimpleDyTextCallback: IDynamicTextCallback {
    override fun startHandleEffect() {}
    override fun finishHandleEffect() {}
    override fun conditionReady() {}
    override fun onEdit(view: IDynamicTextView) {}
    override fun onDelete(view: IDynamicTextView) {}
    override fun onScale(view: IDynamicTextView) {}
    override fun onTextAreaClick(view: IDynamicTextView) {}
    /**
     * Rect changes are ignored as well unless an implementer overrides this.
     */
    override fun onRectChange(rect: Rect) {}

}
