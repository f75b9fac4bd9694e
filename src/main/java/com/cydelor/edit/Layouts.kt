package com.cydelor.edit

/** The layouts the edit pages' bindings inflate, under the names the bindings use. */
object Layouts {
    @JvmField val activity_video_crop = R.layout.activity_video_crop
    @JvmField val layout_recycler_layout = R.layout.layout_recycler_layout
    // The ui/binding view bindings' layouts.
    @JvmField val layout_text_icon = R.layout.layout_text_icon
    @JvmField val layout_constraint_layout = R.layout.layout_constraint_layout
    @JvmField val layout_lottie_overlay_layout = R.layout.layout_lottie_overlay_layout
    @JvmField val editor_rounded_layout = R.layout.editor_rounded_layout
    @JvmField val item_effect_layout = R.layout.item_effect_layout
}
