package com.calnonex.component.staticedit.view

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import com.calnonex.component.base.component.static_edit.CellTypeEnum
import com.calnonex.component.base.component.static_edit.IStaticCellView
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.staticedit.StaticModelUtil
import com.calnonex.component.staticedit.bean.Layer

/**
 * The static edit view: one StaticModelCellView per layer of the template, each placed by its
 * layer's constraints in the template's view size and showing the layer element's picture.
 */
class StaticModelRootView(context: Context) : FrameLayout(context) {

    private val cells = mutableListOf<StaticModelCellView>()

    val modelCells: List<IStaticCellView> get() = cells

    /** Binds the layers' elements to new cells, in compose.json's order (the first lies lowest). */
    fun bindElements(elements: List<IStaticElement>, viewWidth: Int, viewHeight: Int, editable: Boolean, fromMyStory: Boolean) {
        cells.forEach { it.destroy() }
        removeAllViews()
        cells.clear()
        elements.forEach { element ->
            val cell = StaticModelCellView(context)
            (element.layer as? Layer)?.viewType?.let { cell.setViewType(it) }
                ?: cell.setViewType(if (element.editbale == 1) CellTypeEnum.FRONT.viewType else CellTypeEnum.BG.viewType)
            cell.setEditable(editable)
            cell.setIsFromMyStory(fromMyStory)
            val params = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            StaticModelUtil.applyConstraints(element, params, viewWidth, viewHeight)
            addView(cell, params)
            cells.add(cell)
            cell.setStaticElementAndRefresh(element)
        }
    }

    fun getCell(layerId: String): StaticModelCellView? = cells.firstOrNull { it.getLayerId() == layerId }
}
