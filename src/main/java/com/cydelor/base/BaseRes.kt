/*
 * Gives the notice statements dialog's resource ids names of their own, grouped by kind, each read
 * from the editor module's R class. JvmField exposes each id as a static field, so Java code reads
 * it without a getter.
 */
package com.cydelor.base

import com.mivii.mvlite.editor.R

/*
 * Resources of the base dialogs (the notice statements dialog of MainPageDialogManager).
 */

object BaseColors {
    @JvmField val noticeLink = R.color.notice_link
    @JvmField val noticeText = R.color.notice_text
}

object BaseDimens {
    @JvmField val noticeDialogHeight = R.dimen.notice_dialog_height
    @JvmField val noticeDialogMargin = R.dimen.notice_dialog_margin
}

object BaseLayouts {
    @JvmField val dialogNoticeStatements = R.layout.dialog_notice_statements
}

/**
 * The notice body comes as five separate string pieces, one through five.
 */
object BaseStrings {
    @JvmField val noticeTitle = R.string.notice_title
    @JvmField val noticeNonConsentTip = R.string.notice_non_consent_tip
    @JvmField val noticeTextOne = R.string.notice_text_one
    @JvmField val noticeTextTwo = R.string.notice_text_two
    @JvmField val noticeTextThree = R.string.notice_text_three
    @JvmField val noticeTextFour = R.string.notice_text_four
    @JvmField val noticeTextFive = R.string.notice_text_five
}

/**
 * The dialog's theme is the editor module's shared DialogTheme style.
 */
object BaseStyles {
    @JvmField val noticeDialog = R.style.DialogTheme
}

object BaseViewIds {
    @JvmField val noticeBorder = R.id.notice_border
    @JvmField val noticeTitle = R.id.notice_title
    @JvmField val noticeContent = R.id.notice_content
    @JvmField val noticeConsent = R.id.notice_consent
    @JvmField val noticeNonConsent = R.id.notice_non_consent
}
