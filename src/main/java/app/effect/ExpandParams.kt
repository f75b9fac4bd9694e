/*
 * Builds a JSON request for an expand effect. Proportion mode sends a ratio, and any other mode
 * sends four edge offsets.
 */
package app.effect

import com.cydelor.base.bean.ExpandMode
import org.json.JSONObject

class ExpandParams{
    var height = 0
    var width = 0
    var mode = ExpandMode.EXPAND_PROPORTION_MODE
    var ratio = 100
    var left = 0
    var top = 0
    var right = 0
    var bottom = 0

    fun toJson(): JSONObject {
        val jsonObject = JSONObject()
        jsonObject.put("height", height)
        jsonObject.put("width", width)
        // Any mode other than proportion is written with the free mode's ordinal.
        if (mode == ExpandMode.EXPAND_PROPORTION_MODE) {
            jsonObject.put("ratio", ratio)
            jsonObject.put("effectType","2433")
            jsonObject.put("mode", mode.ordinal)
        }else{
            // Left 10, top 0, right 10 and bottom 5 give "10,0,10,5".
            jsonObject.put("location", "$left,$top,$right,$bottom")
            jsonObject.put("effectType","2432")
            jsonObject.put("mode",ExpandMode.EXPAND_FREE_MODE.ordinal)
        }
        return jsonObject
    }

}
