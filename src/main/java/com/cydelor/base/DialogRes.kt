/*
 * Gives the language dialog's resource ids names of their own, read from the editor module's R
 * class. JvmField exposes each id to Java as a static field.
 */
package com.cydelor.base

import com.mivii.mvlite.editor.R

/*
 * Resources of the language dialog (LanguageDialog).
 */

object Anims {
    @JvmField val dialogClose = R.anim.homedlg_dialog_close
}

object Ids {
    @JvmField val contentLayout = R.id.content_layout
    @JvmField val closeButton = R.id.close_button
    @JvmField val languageList = R.id.language_list
    @JvmField val tvTitle = R.id.tv_title
    @JvmField val tvSubTitle = R.id.tv_sub_title
}

object Layouts {
    @JvmField val languageDialog = R.layout.homedlg_dialog_language
    @JvmField val languageItem = R.layout.homedlg_item_language
}

object Styles {
    @JvmField val fullScreenDialog = R.style.HomedlgFullScreenDialog
}
