/*
 * Two view helpers: one runs a Runnable on the next global layout pass only, and one moves a
 * static edit component's view into a given parent at full size.
 */
package com.cydelor.edit

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.calnonex.component.base.component.static_edit.IStaticEditComponent

fun View.addOnceGlobalLayoutListener(listener: Runnable) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // The listener removes itself before running, so it fires exactly once.
            viewTreeObserver.removeOnGlobalLayoutListener(this)
            listener.run()
        }
    })
}

fun IStaticEditComponent.attachStaticEditView(
    parent: ViewGroup,
    failure: Function1<Exception, Unit>
) {
    staticEditView?.run {
        val layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        try {
            // The view is detached from any old parent first, because addView on a child that
            // still has a parent throws IllegalStateException; that exception goes to failure.
            // requestLayout still runs afterwards, and a null view does nothing.
            if (this.parent is ViewGroup) {
                (this.parent as ViewGroup).removeView(this)
            }
            parent.addView(this, layoutParams)
        } catch (e: IllegalStateException) {
            failure(e)
        }

        requestLayout()
    }
}
