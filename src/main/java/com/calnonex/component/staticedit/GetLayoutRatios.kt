/*
 * Reads a template's layout.json, parses it into a Layout with Gson, and reports the pixel size of
 * each media layer to a callback. Parsing runs in an async child of the receiver scope and is
 * awaited before any size is computed. The resulting list is handed to the callback on
 * Dispatchers.Main.
 */
package com.calnonex.component.staticedit

import android.content.Context

import com.google.gson.GsonBuilder
import com.calnonex.component.base.component.static_edit.LayerRatiosSize
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.IProperty
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.ITextInfo
import com.calnonex.component.staticedit.bean.Layout
import com.calnonex.component.staticedit.bean.typeadapter.ActionTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.PropertyTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.RefTypeAdapter
import com.calnonex.component.staticedit.bean.typeadapter.TextInfoTypeAdapter

import util.FileTextReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.getLayoutRatios(
    context: Context,
    templateId: String,
    isLocal: Boolean,
    callback: (List<LayerRatiosSize>) -> Unit
) {
    val layout = async {
        val layoutStr = FileTextReader.readText(context, "$templateId/layout.json", isLocal)
        val gsonBuilder = GsonBuilder()
        // Gson cannot construct interface types on its own, so each of these four interfaces gets
        // its own adapter.
        gsonBuilder.registerTypeAdapter(IRef::class.java, RefTypeAdapter())
        gsonBuilder.registerTypeAdapter(IAction::class.java, ActionTypeAdapter())
        gsonBuilder.registerTypeAdapter(ITextInfo::class.java, TextInfoTypeAdapter())
        gsonBuilder.registerTypeAdapter(IProperty::class.java, PropertyTypeAdapter())
        val gson = gsonBuilder.create()
        gson.fromJson(layoutStr, Layout::class.java)
    }.await()
    val canvasSize = layout.canvasSize
    val layers = layout.layers
    val layoutRatios = mutableListOf<LayerRatiosSize>()
    layers.forEach {
        if (it.type == "media") {
            // Index 1 and 3 reduce the width and index 0 and 2 reduce the height, as fractions of
            // the canvas. For example, canvas x 1000 with constraints 0.1 and 0.2 gives width 700,
            // and toInt truncates any fraction.
            val width = (canvasSize.x * (1 - it.constraints[1] - it.constraints[3])).toInt()
            val height = (canvasSize.y * (1 - it.constraints[0] - it.constraints[2])).toInt()
            // Inserting at index 0 reverses the order, so the last media layer in the layout ends
            // up first in the list.
            layoutRatios.add(0, LayerRatiosSize(it.id, width, height))
        }
    }
    // The callback runs on the main thread.
    withContext(Dispatchers.Main) { callback(layoutRatios) }
}
