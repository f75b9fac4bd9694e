/*
 * Stand-in for the ufoto traffic-source SDK's settings (package "config" is the SDK's own
 * obfuscated name; no registry serves the SDK). Only the members the app calls are here.
 */
package config

class TrafficConfig private constructor(val isDebug: Boolean, val isLogEnabled: Boolean) {

    class Builder {
        private var debug = false
        private var logEnabled = false

        fun setDebug(debug: Boolean): Builder = apply { this.debug = debug }

        fun setLogEnabled(enabled: Boolean): Builder = apply { logEnabled = enabled }

        fun build(): TrafficConfig = TrafficConfig(debug, logEnabled)
    }
}
