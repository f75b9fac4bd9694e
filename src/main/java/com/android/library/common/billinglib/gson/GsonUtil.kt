package com.android.library.common.billinglib.gson

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken

/** JSON for the billing library's stored records; text that does not parse gives null. */
object GsonUtil {
    private val gson = Gson()

    fun toJsonString(any: Any?): String = gson.toJson(any)

    fun <T> parseObject(json: String?, clazz: Class<T>): T? = try {
        gson.fromJson(json, clazz)
    } catch (e: JsonParseException) {
        null
    }

    fun <T> parseArray(json: String?, clazz: Class<T>): List<T>? = try {
        gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, clazz).type)
    } catch (e: JsonParseException) {
        null
    }
}
