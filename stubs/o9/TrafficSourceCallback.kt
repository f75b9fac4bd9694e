/*
 * Stand-in for the ufoto traffic-source SDK's result callback (package "o9" is the SDK's own
 * obfuscated name; no registry serves the SDK).
 */
package o9

interface TrafficSourceCallback {
    fun onResult(info: TrafficSourceInfo?)
}
