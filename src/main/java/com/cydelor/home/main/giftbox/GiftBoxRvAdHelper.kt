package com.cydelor.home.main.giftbox

/** HomeActivity's name for the gift box's rewarded ad (scene "4"); its show is showAd. */
typealias GiftBoxRvAdHelper = DelayShowRewardedAd
