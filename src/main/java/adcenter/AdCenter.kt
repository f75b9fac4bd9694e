package adcenter

import android.app.Application

/**
 * The app's entry to the ad SDK. The plutus ad SDK (com.cydelor.plutussdk) is not wired in yet,
 * so init only keeps the application, and no ad loads.
 */
object AdCenter {

    private var application: Application? = null
    private var openAdEnabled = true

    fun init(app: Application) {
        application = app
    }

    /** Switches the app-open ad on or off for the rest of the process. */
    fun setOpenAdEnabled(enabled: Boolean) {
        openAdEnabled = enabled
    }
}
