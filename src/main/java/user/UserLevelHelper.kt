package user

import com.cydelor.base.AppPreferences

/** The user's level that the cloud effects are asked with: 1 for a subscriber, else 0. */
object UserLevelHelper {
    fun getUserLevel(): Int = if (AppPreferences.isVipOrDebug(false)) 1 else 0
}
