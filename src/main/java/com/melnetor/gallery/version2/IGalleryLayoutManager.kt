package com.melnetor.gallery.version2

import com.bumptech.glide.request.RequestOptions

/** The grid that the gallery's adapters fill: its column count, item size and thumbnail request. */
interface IGalleryLayoutManager {
    fun getRowNum(): Int

    fun getMainItemViewSize(): Int

    fun applyMainItemGlideRequestOptions(size: Int): RequestOptions
}
