/*
 * Holds output dimensions and writes them, with two fixed string fields, into a JSON object for an
 * effect request.
 */
package app.effect

import org.json.JSONObject

class EffectParams{
    var height = 0
    var width = 0
    private val oldPicture = "1"
    private val effectType = "2402"

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("height", height)
        jsonObject.put("width", width)
        jsonObject.put("oldPicture",oldPicture)
        jsonObject.put("effectType",effectType)
        return jsonObject
    }
}
