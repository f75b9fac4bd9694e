package com.calnonex.component.staticedit.bean

import android.graphics.Color
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.ILayerImageData
import com.calnonex.component.base.component.static_edit.IStaticConstraint
import com.calnonex.component.base.component.static_edit.IStaticConstraintDetail
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.static_edit.icellview.IRef
import com.calnonex.component.base.component.static_edit.icellview.LayerProperty

/**
 * A layer of compose.json: id, type, whether it takes the user's media, its filter and actions;
 * viewType is the cell kind (CellTypeEnum: front, bg, copy, float), imageName a floating layer's
 * own picture, constraints its sides as parts of the view (top, left, bottom, right); an AE text
 * layer has its text in property; start and duration place a video layer in the slide (ms).
 */
class Layer(
    override val id: String = "",
    override val type: String? = null,
    val editable: Boolean = false,
    val filterPath: String? = null,
    val filterStrength: Float = 0.75f,
    private val actionList: List<Action>? = null,
    val viewType: String? = null,
    val imageName: String? = null,
    override val constraints: FloatArray = FloatArray(0),
    private val refList: List<Ref>? = null,
    override val rotation: Float = 0f,
    override val property: LayerProperty? = null,
    override val start: Long = 0L,
    override val duration: Long = 0L,
) : ILayer {
    override val actions: List<IAction>? get() = actionList
    override val refs: List<IRef> get() = refList.orEmpty()

    /** The constraints as the cell views read them; a layer without them fills the view. */
    fun staticConstraint(): IStaticConstraint {
        val c = constraints?.takeIf { it.size == 4 } ?: FloatArray(4)
        return Constraint(left = Side(c[1]), right = Side(c[3]), top = Side(c[0]), bottom = Side(c[2]))
    }

    private class Side(override var percentage: Float, override var constant: Float = 0f) : IStaticConstraintDetail

    private class Constraint(
        override var left: IStaticConstraintDetail?,
        override var right: IStaticConstraintDetail?,
        override var top: IStaticConstraintDetail?,
        override var bottom: IStaticConstraintDetail?,
    ) : IStaticConstraint
}

/** An effect action of a layer in compose.json. */
class Action(override val type: String? = null, override val synchronize: Boolean? = null) : IAction

/** A layer's reference in compose.json. */
class Ref(override val type: String? = null) : IRef

/** The editor's view of a layer: its cell kind (front for an editable layer without one, else bg). */
class LayerImageData(private val layer: Layer) : ILayerImageData {
    override val id: String get() = layer.id
    override val type: String?
        get() = layer.viewType ?: if (layer.editable) CellTypeEnum.FRONT.viewType else CellTypeEnum.BG.viewType
    override val videoStart: Long get() = layer.start
    override val videoDuration: Long get() = layer.duration
    override fun canReplace(): Boolean = layer.editable
}

/** compose.json: the template's size, duration, background colour (#RRGGBB, black without) and layers. */
class Layout(
    val width: Int = 0,
    val height: Int = 0,
    val duration: Long = 0,
    val layers: List<Layer>? = null,
    private val bgColor: String? = null,
) {
    fun backgroundColor(): Int = bgColor?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: Color.BLACK
}
