package com.cydelor.iaa.sdk

import androidx.annotation.Keep
import com.cydelor.iaa.sdk.database.EventRecord
import org.json.JSONObject

/**
 * A rule on one parameter of the parent condition's event. [calculationMode] says what is compared
 * with [value] by [operator] (">", ">=", "<", "<=", "==", "!="):
 * - TOUCH: the parameter of one stored event;
 * - SUM: the parameter added up over all stored events of that name;
 * - COUNT: the number of stored events of that name.
 * Numbers compare as numbers, other values as lowercased text (stored params are lowercased).
 */
@Keep
data class SecondaryCondition(
    val paramName: String,
    val calculationMode: String,
    val operator: String,
    val value: String
) {
    // runtime field
    var parent: Condition? = null

    /** TOUCH: the record's own parameter; other modes are worked out over all stored events. */
    fun isSatisfied(record: EventRecord): Boolean {
        if (calculationMode.uppercase() != "TOUCH") return isSatisfied()
        val param = paramOf(record) ?: return false
        return compare(param)
    }

    /** SUM or COUNT over the stored events of the parent condition's event name. */
    fun isSatisfied(): Boolean {
        val eventName = parent?.selectEventName ?: return false
        val records = getEventsDao().queryByEventName(eventName)
        val actual = when (calculationMode.uppercase()) {
            "SUM" -> records.sumOf { paramOf(it)?.toDoubleOrNull() ?: 0.0 }
            "COUNT" -> records.size.toDouble()
            else -> return false
        }
        return compare(actual.toString())
    }

    private fun paramOf(record: EventRecord): String? {
        val params = record.params ?: return null
        val json = JSONObject(params)
        val key = paramName.lowercase()
        return if (json.has(key)) json.optString(key) else null
    }

    private fun compare(actual: String): Boolean {
        val a = actual.toDoubleOrNull()
        val b = value.toDoubleOrNull()
        val order = if (a != null && b != null) a.compareTo(b) else actual.lowercase().compareTo(value.lowercase())
        return when (operator) {
            ">" -> order > 0
            ">=" -> order >= 0
            "<" -> order < 0
            "<=" -> order <= 0
            "==" -> order == 0
            "!=" -> order != 0
            else -> false
        }
    }
}
