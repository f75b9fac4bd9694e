/*
 * String resource ids of the home screens, kept as static fields. Several field names differ from
 * the ids they hold, so check the id, not the name.
 */
package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Strings of the home screens.
 */
object HomeStringRes {
    @JvmField val tipTitle = R.string.tip_title
    @JvmField val tipContent = R.string.tip_content
    @JvmField val notificationTitle = R.string.home_notify_title
    @JvmField val notificationContent = R.string.home_notify_content
    @JvmField val notificationAction = R.string.home_notify_action
    /**
     * NO_NETWORK and noNetworkTip are one string, so changing network_unavailable changes both.
     */
    @JvmField val NO_NETWORK = R.string.network_unavailable
    @JvmField val noNetworkTip = R.string.network_unavailable
    @JvmField val artLabel = R.string.home_art_label
    @JvmField val toolsLabel = R.string.home_tools_label
    @JvmField val toolsNotReady = R.string.home_tools_not_ready
    /**
     * These four fields keep their resource names as field names.
     */
    @JvmField val str_product_info_empty = R.string.str_product_info_empty
    @JvmField val str_giftbox_yearly_price = R.string.str_giftbox_yearly_price
    @JvmField val str_just_weekly_price = R.string.str_just_weekly_price
    @JvmField val str_weekly_price = R.string.str_weekly_price
    @JvmField val network_error = R.string.home_network_error
    /**
     * Resolves to home_ad_not_ready, whatever its field name says.
     */
    @JvmField val network_error_init_success = R.string.home_ad_not_ready
    @JvmField val languageChanged = R.string.homedlg_language_changed
    @JvmField val unlock_one_vip_template_for_free = R.string.unlock_one_vip_template_for_free
    @JvmField val template_load_failed = R.string.template_load_failed
}
