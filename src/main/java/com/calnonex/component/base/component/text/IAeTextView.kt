package com.calnonex.component.base.component.text

/** An AE text layer's view that the player shows while that text is edited. */
interface IAeTextView {
    /** View.VISIBLE, INVISIBLE or GONE. */
    fun setVisible(visibility: Int)
}
