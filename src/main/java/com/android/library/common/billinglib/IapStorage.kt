package com.android.library.common.billinglib

/**
 * Where the billing library keeps its state (VIP result, failed orders).
 */
abstract class IapStorage {
    abstract fun getString(key: String?, defValue: String?): String?

    abstract fun putString(key: String?, value: String?)

    /** Hands the stored value (or defValue) to callback. */
    open fun getString(key: String?, defValue: String?, callback: (String?) -> Unit) {
        callback(getString(key, defValue))
    }
}
