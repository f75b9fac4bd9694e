package com.cydelor.home.main.giftbox

import com.cydelor.base.bean.TemplateItem

/**
 * What GiftBoxRewardDialog tells its host: the user took the offered template, or the dialog went.
 */
interface GiftRewardListener {
    fun onRewardClick(template: TemplateItem)
    fun onDismiss()
}

