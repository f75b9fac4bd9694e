package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Layouts of the home screens.
 */
object HomeBindingIds {
    @JvmField val initLayout = R.layout.home_layout_activity_init
    @JvmField val serviceNotificationLayout = R.layout.home_layout_service_notification
}
