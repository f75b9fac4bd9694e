/*
 * Runnable that hides the activity's hint view and removes it from layout.
 */
package com.cydelor.edit

import android.view.View

class HideViewTask(val activity: CombineEditActivity) : Runnable {
    override fun run() {
        activity.binding.hintView.visibility = View.GONE
    }
}
