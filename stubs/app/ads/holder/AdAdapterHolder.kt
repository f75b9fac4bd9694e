// Stand-in for the Unity SCAR adapter's holder of its core (the Unity SDK is not served).
package app.ads.holder

import app.ads.core.AdapterCore

class AdAdapterHolder(val core: AdapterCore)
