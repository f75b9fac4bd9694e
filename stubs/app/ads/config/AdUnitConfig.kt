// Stand-in for the Unity SCAR adapter's ad unit config (the Unity SDK is not served): its id string.
package app.ads.config

class AdUnitConfig(val adIdStr: String)
