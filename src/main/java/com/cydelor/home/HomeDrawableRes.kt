package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Drawables of the home screens.
 */
object HomeDrawableRes {
    @JvmField val notificationIcon = R.drawable.ic_notification_small
}
