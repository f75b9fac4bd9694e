/*
 * Runnable that tells the dialog manager this priority dialog item was dismissed.
 */
package com.cydelor.home.main

import com.cydelor.base.dialog.MainPageDialogManager

class DialogShowTask(
    private val dialogManager: MainPageDialogManager,
    private val item: MainPageDialogManager.PriorityDialogItem
) : Runnable {
    override fun run() {
        dialogManager.onPriorityDismissed(item)
    }
}
