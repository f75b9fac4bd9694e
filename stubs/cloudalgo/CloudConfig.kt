/*
 * Stand-in for the cloud algorithm SDK's settings (the host of its style service). The SDK is not
 * served; only the members the app calls are here.
 */
package cloudalgo

class CloudConfig private constructor() {
    var host: String? = null
        private set

    fun setHost(host: String) {
        this.host = host
    }

    companion object {
        private val instance = CloudConfig()

        @JvmStatic
        fun getInstance(): CloudConfig = instance
    }
}
