// Stand-in for Unity LevelPlay's rewarded-ad listener; the app's ads.RewardedAdEvents holds its
// default callbacks.
package com.unity3d.mediation.rewarded

interface LevelPlayRewardedAdListener
