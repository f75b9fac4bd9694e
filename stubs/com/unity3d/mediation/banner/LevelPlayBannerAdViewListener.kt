// Stand-in for Unity LevelPlay's banner-view listener; melvelix.LevelPlayBannerEvents holds its
// default callbacks.
package com.unity3d.mediation.banner

interface LevelPlayBannerAdViewListener
