package config

/**
 * The AI server's base URL. It is a setting: the system property `ai.server.host` (on this
 * machine the AI server stand-in sets it); with no setting there is no host and requests fail.
 */
object ServerConfig {

    const val HOST_PROPERTY = "ai.server.host"

    /** The base URL, ending in "/", or "" when no host is set. */
    @JvmStatic
    fun getHost(): String {
        val host = System.getProperty(HOST_PROPERTY).orEmpty()
        return if (host.isEmpty() || host.endsWith("/")) host else "$host/"
    }
}
