// Stand-in for the Unity SCAR adapter's core (the Unity SDK is not served): its config.
package app.ads.core

import app.ads.config.AdUnitConfig

class AdapterCore(val config: AdUnitConfig)
