package com.cydelor.home.main.giftbox

/** HomeActivity's name for the interstitial shown after a share; its show is delayShow. */
typealias GiftBoxInterAdHelper = DelayShowInterstitialAd
