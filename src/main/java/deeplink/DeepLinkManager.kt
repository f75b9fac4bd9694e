package deeplink

import androidx.lifecycle.MutableLiveData
import applink.DeepLinkData

/**
 * Hands the deferred deep link from its fetch to the home page; null means the install came
 * without one.
 */
object DeepLinkManager {
    val deepLinkData = MutableLiveData<DeepLinkData?>()
}
