package com.calnonex.component.staticedit

import android.annotation.SuppressLint
import android.graphics.drawable.GradientDrawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.staticedit.view.StaticModelCellView

/**
 * The adjust page's manual edit of a layer: the static edit view sits in the page's container,
 * the layers other than the adjusted one (and those it refers to) are hidden, and a drag on the
 * touch container moves the selected layer's picture (and the layers that move with it). Each
 * moved picture's placement before the adjust is kept, so a cancel puts it back and a save
 * records the new one in the layer's element.
 */
internal class ManualAdjust(private val cells: () -> List<IStaticCellView>) {
    private var selected: IStaticCellView? = null
    private val before = mutableMapOf<String, FloatArray>()
    private val hidden = mutableListOf<View>()
    private var rectContainer: ViewGroup? = null
    private var touchContainer: ViewGroup? = null
    var rectColor = 0
        set(value) {
            field = value
            rectContainer?.background = GradientDrawable().apply { setStroke(4, value) }
        }

    @SuppressLint("ClickableViewAccessibility")
    fun init(editView: View, container: ViewGroup, touch: ViewGroup, rect: ViewGroup) {
        (editView.parent as? ViewGroup)?.removeView(editView)
        container.addView(editView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        rectContainer = rect
        touchContainer = touch
        var lastX = 0f
        var lastY = 0f
        touch.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX
                    lastY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    moveSelected(event.rawX - lastX, event.rawY - lastY)
                    lastX = event.rawX
                    lastY = event.rawY
                }
            }
            true
        }
    }

    fun select(cell: IStaticCellView?) {
        selected = cell
        cell?.let { keep(it) }
    }

    fun hideExcept(layerId: String) {
        val keep = cells().firstOrNull { it.layerId == layerId }?.let { cell ->
            setOf(layerId) + cell.imgTypeLayerIds + cell.translationTypeLayerIds
        } ?: setOf(layerId)
        cells().filter { it.layerId !in keep }.mapNotNull { it as? View }.forEach {
            if (it.visibility == View.VISIBLE) {
                it.visibility = View.INVISIBLE
                hidden.add(it)
            }
        }
    }

    val changed: Boolean
        get() = cells().any { cell ->
            val was = before[cell.layerId] ?: return@any false
            val view = cell.frontStaticImageView ?: return@any false
            !was.contentEquals(floatArrayOf(view.translationX, view.translationY, view.scaleX, view.scaleY))
        }

    /** Records the moved pictures' placement in their elements. */
    fun save() {
        cells().filter { it.layerId in before }.forEach { (it as? StaticModelCellView)?.recordLocationInfo() }
        before.clear()
    }

    /** Puts the moved pictures back where they were. */
    fun cancel() {
        cells().forEach { cell ->
            val was = before[cell.layerId] ?: return@forEach
            cell.frontStaticImageView?.apply {
                translationX = was[0]
                translationY = was[1]
                scaleX = was[2]
                scaleY = was[3]
            }
        }
        before.clear()
    }

    /** The page is gone: the hidden layers show again and the touch container lets go. */
    fun clear() {
        hidden.forEach { it.visibility = View.VISIBLE }
        hidden.clear()
        touchContainer?.setOnTouchListener(null)
        touchContainer = null
        rectContainer = null
        selected = null
    }

    private fun keep(cell: IStaticCellView) {
        val view = cell.frontStaticImageView ?: return
        before.getOrPut(cell.layerId) { floatArrayOf(view.translationX, view.translationY, view.scaleX, view.scaleY) }
    }

    private fun moveSelected(dx: Float, dy: Float) {
        val cell = selected ?: return
        val moved = listOf(cell) + cell.translationTypeLayerViews
        moved.distinct().forEach { c ->
            keep(c)
            c.frontStaticImageView?.apply {
                translationX += dx
                translationY += dy
            }
        }
    }
}
