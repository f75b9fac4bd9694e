/*
 * Builds CustomEventData events whose Bundle merges the caller's string params with an optional
 * value, currency, description and finance type. The three public builders all hand their
 * arguments to create. Only the Firebase builder passes a finance type, and the other two pass
 * null.
 */
package com.cydelor.moblie.universal_track.bean

import android.os.Bundle

/**
 * Builds the events for each channel. Amount, currency, description (the order id) and finance
 * type go into the Bundle under the KEY_ names, next to the string params.
 */
object EventDataCreator {
    const val KEY_VALUE = "value"
    const val KEY_CURRENCY = "currency"
    const val KEY_DESCRIPTION = "description"
    const val KEY_FINANCE_TYPE = "finance_type"

    fun createFireBaseEventData(
        eventName: String,
        data1: Double? = null,
        currencyType: String? = null,
        description: String? = null,
        financeType: String? = null,
        params: Map<String, String>? = null
    ): EventData = create(eventName, data1, currencyType, description, financeType, params)

    fun createFaceBookEventData(
        eventName: String,
        data1: Double? = null,
        currencyType: String? = null,
        description: String? = null,
        params: Map<String, String>? = null
    ): EventData = create(eventName, data1, currencyType, description, null, params)

    fun createAdjustEventData(
        eventName: String,
        value: Double? = null,
        currencyType: String? = null,
        description: String? = null,
        params: Map<String, String>? = null
    ): EventData = create(eventName, value, currencyType, description, null, params)

    private fun create(
        eventName: String,
        value: Double?,
        currencyType: String?,
        description: String?,
        financeType: String?,
        params: Map<String, String>?
    ): EventData {
        val bundle = Bundle()
        // Params go in first, so a non-null argument overwrites a param of the same key name. For
        // example, params {"currency":"EUR"} with currencyType "USD" end as USD, and with a null
        // currencyType they stay EUR.
        params?.forEach { (key, v) -> bundle.putString(key, v) }
        // The value is stored as a double and the other fields as strings. A null argument adds no
        // key.
        value?.let { bundle.putDouble(KEY_VALUE, it) }
        currencyType?.let { bundle.putString(KEY_CURRENCY, it) }
        description?.let { bundle.putString(KEY_DESCRIPTION, it) }
        financeType?.let { bundle.putString(KEY_FINANCE_TYPE, it) }
        return CustomEventData().apply {
            eventKey = eventName
            eventData = bundle
        }
    }
}
