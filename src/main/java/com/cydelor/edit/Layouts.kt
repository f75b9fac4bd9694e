package com.cydelor.edit

/** The layouts the edit pages' bindings inflate, under the names the bindings use. */
object Layouts {
    @JvmField val activity_video_crop = R.layout.activity_video_crop
    @JvmField val layout_recycler_layout = R.layout.layout_recycler_layout
}
