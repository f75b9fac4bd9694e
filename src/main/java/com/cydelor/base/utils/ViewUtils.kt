package com.cydelor.base.utils

import android.view.View

object ViewUtils {
    /** Sets the view's alpha; a null view is ignored. */
    @JvmStatic
    fun setAlpha(view: View?, alpha: Float) {
        view?.alpha = alpha
    }
}
