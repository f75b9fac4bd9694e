/*
 * Stand-in for the ufoto traffic-source SDK's result (package "o9" is the SDK's own obfuscated
 * name; no registry serves the SDK): where the install came from.
 */
package o9

class TrafficSourceInfo(private val source: String?) {
    fun getSource(): String? = source
}
