// Stand-in for Unity LevelPlay's interstitial listener; zenlelin.InterstitialAdCallbacks holds its
// default callbacks.
package com.unity3d.mediation.interstitial

interface LevelPlayInterstitialAdListener
