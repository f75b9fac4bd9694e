package com.calnonex.component.base.component.adsorption

import android.view.View

/** Snaps dragged views to the lines of the view it is set up over. */
class AdsorptionManager {
    var targetView: View? = null
        private set

    fun init(view: View) {
        targetView = view
    }
}
