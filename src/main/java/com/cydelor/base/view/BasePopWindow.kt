package com.cydelor.base.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup window over a content view: made on first use (createPopup) at the content's measured
 * size, and shown against an anchor view. Gravities: y 0 centre, 1 above, 2 below, 3 align top,
 * 4 align bottom; x 0 centre, 1 left of, 2 right of, 3 align left, 4 align right.
 */
open class BasePopWindow {
    private var contentView: View? = null
    private var focusAndOutsideEnable = false
    private var popup: PopupWindow? = null
    private var dismissListener: (() -> Unit)? = null

    fun setContentView(view: View): BasePopWindow {
        contentView = view
        return this
    }

    fun setFocusAndOutsideEnable(enable: Boolean): BasePopWindow {
        focusAndOutsideEnable = enable
        return this
    }

    /** [listener] runs each time the popup closes. */
    fun onDismiss(listener: () -> Unit): BasePopWindow {
        dismissListener = listener
        return this
    }

    fun findView(id: Int): View? = contentView?.findViewById(id)

    fun createPopup() {
        if (popup != null) return
        val view = checkNotNull(contentView) { "no content view" }
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, focusAndOutsideEnable).apply {
            width = view.measuredWidth
            height = view.measuredHeight
            isOutsideTouchable = focusAndOutsideEnable
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setOnDismissListener { dismissListener?.invoke() }
        }
    }

    fun getPopup(): PopupWindow = checkNotNull(popup) { "createPopup first" }

    fun showAtAnchorView(anchor: View, yGravity: Int, xGravity: Int, x: Int, y: Int) {
        createPopup()
        val popup = getPopup()
        val yOff = when (yGravity) {
            1 -> -(popup.height + anchor.height)
            3 -> -anchor.height
            4 -> -popup.height
            2 -> 0
            else -> -(popup.height + anchor.height) / 2
        }
        val xOff = when (xGravity) {
            1 -> -popup.width
            2 -> anchor.width
            4 -> anchor.width - popup.width
            3 -> 0
            else -> (anchor.width - popup.width) / 2
        }
        popup.showAsDropDown(anchor, xOff + x, yOff + y, Gravity.NO_GRAVITY)
    }

    fun dismissWindow() {
        popup?.dismiss()
    }
}
