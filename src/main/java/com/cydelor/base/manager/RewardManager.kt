package com.cydelor.base.manager

import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.TemplateItem

/**
 * What the home gift box's rewarded ad unlocked: the one VIP template the user picked in the
 * reward dialog. Until HomeActivity spends the reward (after the share), that template counts as
 * free wherever the app asks TemplateItem.isFree.
 */
object RewardManager {

    private var rewardTemplate: TemplateItem? = null
    private var rewardExtra: String? = null

    fun setRewardTemplate(template: TemplateItem?) {
        rewardTemplate = template
    }

    /** What came with the reward besides the template; kept and cleared beside it. */
    fun setRewardExtra(extra: String?) {
        rewardExtra = extra
    }

    /** A reward is held: the user uses a VIP template as if subscribed. */
    fun isRewardVip(): Boolean = rewardTemplate != null || rewardExtra != null

    /** [item] is the template the reward unlocked. */
    fun isRewardTemplate(item: TemplateItem): Boolean = rewardTemplate?.resId == item.resId

    /** A subscriber (or debug VIP); [default] when nothing is stored. */
    fun isVip(default: Boolean): Boolean = AppPreferences.isVipOrDebug(default)
}
