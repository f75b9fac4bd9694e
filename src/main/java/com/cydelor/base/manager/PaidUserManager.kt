package com.cydelor.base.manager

import com.cydelor.base.AppPreferences

/**
 * Whether the user pays: the same "is_vip" state AppPreferences keeps (setVip / isVipOrDebug).
 */
object PaidUserManager {

    /** defaultValue is used when nothing was stored yet. */
    fun isPaidUser(defaultValue: Boolean): Boolean = AppPreferences.isVipOrDebug(defaultValue)

    fun setPaidUser(paid: Boolean) {
        AppPreferences.setVip(paid)
    }
}
