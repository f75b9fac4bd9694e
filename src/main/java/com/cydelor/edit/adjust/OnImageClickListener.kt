package com.cydelor.edit.adjust

import com.calnonex.component.base.component.static_edit.ILayerImageData

/** A tap on a layer's thumbnail in the adjust page's layer list. */
interface OnImageClickListener {
    fun onImageClick(position: Int, data: ILayerImageData)
}
