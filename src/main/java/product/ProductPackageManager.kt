package product

/** The store that sells the app's products: its billing goes through Google Play (billingclient). */
object ProductPackageManager {

    fun getProviderType(): String = "google"
}
