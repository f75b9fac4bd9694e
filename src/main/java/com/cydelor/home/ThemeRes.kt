package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Themes of the home dialogs.
 */
object ThemeRes {
    /** Full-screen dialog on a clear window (the gift box subscribe dialogs). */
    @JvmField val dialogTheme = R.style.DialogTheme
}
