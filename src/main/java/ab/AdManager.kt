package ab

/**
 * Ad state by scene id. The plutus ad SDK (com.cydelor.plutussdk) is not wired in yet, so no
 * scene has an ad loaded.
 */
object AdManager {

    fun isAdReady(sceneId: String): Boolean = false
}
