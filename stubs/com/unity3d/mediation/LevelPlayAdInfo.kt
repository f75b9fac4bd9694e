// Stand-in for Unity LevelPlay's com.unity3d.mediation.LevelPlayAdInfo (the ad a callback is about).
package com.unity3d.mediation

class LevelPlayAdInfo
