/*
 * Stand-ins for the Unity SCAR adapter's ad unit (its id) and load listener (the Unity SDK is not
 * served).
 */
package app.ads.api

interface AdLoadListener {
    fun onAdLoaded()
}

class AdUnit2(val id: String)
