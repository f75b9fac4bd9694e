// Stand-in for Unity LevelPlay's com.unity3d.mediation.LevelPlayAdError (why a load or show failed).
package com.unity3d.mediation

class LevelPlayAdError
