package com.cydelor.edit.save.view

/**
 * One carousel image: its load path and its width-to-height ratio used for sizing.
 */
data class CarouselItem(
    val path: String,
    val aspectRatio: Float,
)
