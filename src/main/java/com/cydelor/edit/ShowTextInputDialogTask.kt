/*
 * Runnable that shows the text input dialog's keyboard unless the activity is destroyed.
 */
package com.cydelor.edit

class ShowTextInputDialogTask(private val activity: CombineEditActivity) : Runnable {
    override fun run() {
        if (!activity.isActivityDestroyed()) {
            activity.textInputDialog?.setKeyboardVisible(true)
        }
    }
}
