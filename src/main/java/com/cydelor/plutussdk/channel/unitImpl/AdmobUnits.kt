/*
 * Binds each Admob loader kind to a unit type. Banner and native loaders become GoogleViewAdUnit
 * subclasses shown in a container. Interstitial, splash and rewarded loaders become
 * GoogleFullScreenAdUnit subclasses shown on the activity.
 */
package com.cydelor.plutussdk.channel.unitImpl

import com.cydelor.plutussdk.AdContext
import com.cydelor.plutussdk.channel.AdParam
import com.cydelor.plutussdk.channel.chlImpl.AdChlAdmob

/* The units of the Admob channel, one per loader it hands over. */

class AdUAdmobBA(c: AdContext, p: AdParam, l: AdChlAdmob.BannerLoader) : GoogleViewAdUnit(c, p, l)
class MrecBannerAdUnit(c: AdContext, p: AdParam, l: AdChlAdmob.BannerLoader) : GoogleViewAdUnit(c, p, l)
class AdUAdmobNA(c: AdContext, p: AdParam, l: AdChlAdmob.NativeLoader) : GoogleViewAdUnit(c, p, l)
class MrecNativeAdUnit(c: AdContext, p: AdParam, l: AdChlAdmob.NativeLoader) : GoogleViewAdUnit(c, p, l)
/**
 * fullScreen lets this unit fall back to the activity's content view when no container is given.
 */
class SplashAdUnit3(c: AdContext, p: AdParam, l: AdChlAdmob.NativeLoader) : GoogleViewAdUnit(c, p, l, fullScreen = true)
class InterstitialAdUnit(c: AdContext, p: AdParam, l: AdChlAdmob.InterstitialLoader) : GoogleFullScreenAdUnit(c, p, l)
class NativeSplashAdUnit2(c: AdContext, p: AdParam, l: AdChlAdmob.InterstitialLoader) : GoogleFullScreenAdUnit(c, p, l)
class InterstitialSplashAdUnit(c: AdContext, p: AdParam, l: AdChlAdmob.InterstitialSplashLoader) : GoogleFullScreenAdUnit(c, p, l)
class RewardedAdUnit2(c: AdContext, p: AdParam, l: AdChlAdmob.RewardedLoader) : GoogleFullScreenAdUnit(c, p, l)
class RewardedInterstitialAdUnit2(c: AdContext, p: AdParam, l: AdChlAdmob.RewardedInterstitialLoader) : GoogleFullScreenAdUnit(c, p, l)
