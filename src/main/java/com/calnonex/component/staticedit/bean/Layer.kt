package com.calnonex.component.staticedit.bean

import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** A layer of compose.json: id, type, whether it takes the user's media, its filter and actions. */
class Layer(
    override val id: String = "",
    override val type: String? = null,
    val editable: Boolean = false,
    val filterPath: String? = null,
    val filterStrength: Float = 0.75f,
    private val actionList: List<Action>? = null,
) : ILayer {
    override val actions: List<IAction>? get() = actionList
}

/** An effect action of a layer in compose.json. */
class Action(override val type: String? = null, override val synchronize: Boolean? = null) : IAction

/** compose.json: the template's size, duration and layers. */
class Layout(val width: Int = 0, val height: Int = 0, val duration: Long = 0, val layers: List<Layer>? = null)
