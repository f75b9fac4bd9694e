package tracking

import android.os.Bundle

/** One analytics event of the ad SDK: an id with string params (or a ready Bundle). */
class AnalyticsEvent(val id: String, val params: Map<String, String>? = null, val isRevenue: Boolean = false) {
    var bundle: Bundle? = null

    override fun toString(): String = "AnalyticsEvent(id=$id, params=$params)"

    companion object {
        /** Pairs the varargs as key, value, key, value ... */
        fun create(id: String, vararg keyValues: String): AnalyticsEvent {
            val map = LinkedHashMap<String, String>()
            var i = 0
            while (i + 1 < keyValues.size) {
                map[keyValues[i]] = keyValues[i + 1]
                i += 2
            }
            return AnalyticsEvent(id, map)
        }
    }
}
