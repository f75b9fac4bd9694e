package com.cydelor.plutussdk.channel

/** Options for one show: cancelable or not, plus style values keyed by name. */
class AdShowParam {
    private val values = HashMap<String, Any?>()
    var cancelable: Boolean = true
        private set

    fun setCancelable(cancelable: Boolean) {
        this.cancelable = cancelable
    }

    fun put(key: String, value: Any?) {
        values[key] = value
    }

    fun get(key: String): Any? = values[key]
}
