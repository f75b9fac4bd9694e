/*
 * Gives layout resource ids the field names that the hand-written bindings inflate by. Each field
 * is a static int read when the object is first touched, and several field names differ from their
 * resource names.
 */
package com.cydelor.edit

/** The layouts the edit pages' hand-written bindings inflate, under the names the bindings use. */
object LayoutRes {
    @JvmField val coordinatorPlayer = R.layout.coordinator_player
    @JvmField val frame_item = R.layout.frame_item
    @JvmField val ai_expand_layout = R.layout.ai_expand_layout
    @JvmField val node_point_bar = R.layout.node_point_bar
    @JvmField val filter_list = R.layout.filter_list
    @JvmField val preview = R.layout.preview
    @JvmField val guide_dialog = R.layout.guide_dialog
    @JvmField val progress_dialog = R.layout.progress_dialog
    @JvmField val image_item = R.layout.image_item
    /**
     * progressItem and progress_item differ only in spelling style, yet they inflate different
     * layouts, progress_item and progress_item2, so choose by the layout, not the name.
     */
    @JvmField val progressItem = R.layout.progress_item
    @JvmField val inputLayout = R.layout.input_layout
    @JvmField val activity_mv_filter = R.layout.activity_mv_filter
    @JvmField val scrollDetail = R.layout.scroll_detail
    @JvmField val filter_panel = R.layout.filter_panel
    @JvmField val item_layer_data = R.layout.item_layer_data
    /** The cut-out page's layout (the hug page's edit_panel is another binding's). */
    @JvmField val edit_panel = R.layout.cutout_panel
    @JvmField val item_video_thumb = R.layout.item_video_thumb
    // The ui/binding view bindings' layouts.
    @JvmField val label_item = R.layout.label_item
    @JvmField val cardItem = R.layout.card_item2
    /**
     * editPanel inflates edit_panel2, while the edit_panel field above inflates cutout_panel, so
     * the two are not interchangeable.
     */
    @JvmField val editPanel = R.layout.edit_panel2
    @JvmField val constraintItem = R.layout.constraint_item
    @JvmField val editor_preview = R.layout.editor_preview
    @JvmField val frameText = R.layout.frame_text
    @JvmField val overlay_panel = R.layout.overlay_panel
    @JvmField val progress_item = R.layout.progress_item2
    @JvmField val relativeList = R.layout.relative_list
    @JvmField val relativeRoundedImage = R.layout.relative_rounded_image
}
