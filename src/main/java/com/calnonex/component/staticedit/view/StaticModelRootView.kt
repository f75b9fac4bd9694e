package com.calnonex.component.staticedit.view

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** The static edit view: one cell per layer of the template, each showing the picture put into it. */
class StaticModelRootView(context: Context) : FrameLayout(context) {

    /** One layer's cell: it shows the layer's picture across the view. */
    class Cell(context: Context, override val layer: ILayer) : ImageView(context), IStaticCellView {
        init {
            scaleType = ScaleType.CENTER_CROP
        }

        fun showPicture(path: String) {
            setImageBitmap(BitmapFactory.decodeFile(path))
        }
    }

    private val cells = mutableListOf<Cell>()

    val modelCells: List<IStaticCellView> get() = cells

    fun setLayers(layers: List<ILayer>) {
        removeAllViews()
        cells.clear()
        layers.forEach { layer ->
            val cell = Cell(context, layer)
            cells.add(cell)
            addView(cell, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun getCell(layerId: String): Cell? = cells.firstOrNull { it.layer.id == layerId }
}
