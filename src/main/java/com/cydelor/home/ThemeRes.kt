package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Themes of the home dialogs.
 */
object ThemeRes {
    /** Full-screen dialog on a clear window (the gift box subscribe dialogs). */
    @JvmField val dialogTheme = R.style.DialogTheme
    /** The settings confirmation dialog (SettingDialogFragment). */
    @JvmField val settingDialogTheme = R.style.Trans_dialog
    /** Full-screen dialog on a clear window (the home gift box dialogs). */
    @JvmField val FullScreenDialogTheme = R.style.FullScreenDialogTheme
}
