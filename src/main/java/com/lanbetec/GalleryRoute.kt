package com.lanbetec

/** Where a pick goes on: a route postcard (app.router.PostcardBuilder) or a plain Intent. */
class GalleryRoute(private val target: Any) {
    fun target(): Any = target
}
