package json

import com.google.gson.Gson
import com.google.gson.JsonParser

/** Holds the app's JSON reader and writer (`FaceDrivenCallback.json`). */
object FaceDrivenCallback {
    @JvmField
    val json = Json()

    class Json {
        private val gson = Gson()

        /** The object that the text holds, or null where the text is no such JSON. */
        fun <T> fromJson(text: String?, type: Class<T>): T? =
            try { gson.fromJson(text, type) } catch (e: Exception) { null }

        fun toJson(value: Any?): String = gson.toJson(value)

        /** The objects of a JSON array, or null where the text is no JSON array. */
        fun <T> fromJsonToList(text: String?, type: Class<T>): List<T>? =
            try { JsonParser.parseString(text).asJsonArray.map { gson.fromJson(it, type) } } catch (e: Exception) { null }
    }
}
