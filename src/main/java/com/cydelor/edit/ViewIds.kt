/*
 * Gathers view ids into one object. Each field is an Int id from the generated R class, and
 * @JvmField exposes it as a static field, so Java binding code can read it without a getter.
 * Nothing here finds a view: callers pass these ids to findViewById themselves.
 */
package com.cydelor.edit

/** The view ids the edit pages' bindings look up, under the names the bindings use. */
object ViewIds {
    /**
     * These ids cover the toolbar, the video, the time range and crop layouts, and a list, and are
     * kept apart from the group below.
     */
    @JvmField val toolbar = R.id.toolbar
    @JvmField val videoView = R.id.videoView
    @JvmField val timeRangeSeekBar = R.id.timeRangeSeekBar
    @JvmField val cropLayout = R.id.cropLayout
    @JvmField val divider = R.id.divider
    @JvmField val recyclerView = R.id.recyclerView
    // The ui/binding view bindings' ids.
    @JvmField val iconLabelText = R.id.iconLabelText
    @JvmField val labelIcon = R.id.labelIcon
    @JvmField val cameraBtn = R.id.cameraBtn
    @JvmField val dividerView = R.id.dividerView
    @JvmField val labelText = R.id.labelText
    /**
     * Each field name matches its R.id name, so some names, such as main_container and bg_text,
     * keep snake case.
     */
    @JvmField val main_container = R.id.main_container
    @JvmField val bg_text = R.id.bg_text
    @JvmField val main_text = R.id.main_text
    @JvmField val origin_text = R.id.origin_text
    @JvmField val sticker_rl = R.id.sticker_rl
    @JvmField val overlayRelativeLayout = R.id.overlayRelativeLayout
    @JvmField val contentLayout = R.id.contentLayout
    @JvmField val firstImageIcon = R.id.firstImageIcon
    @JvmField val secondImageIcon = R.id.secondImageIcon
    @JvmField val thirdImageIcon = R.id.thirdImageIcon
    @JvmField val overlayControlLayout = R.id.overlayControlLayout
    @JvmField val lottieAnimationView = R.id.lottieAnimationView
    @JvmField val frameContainer = R.id.frameContainer
    @JvmField val overlayTitleText = R.id.overlayTitleText
    @JvmField val overlaySubtitleText = R.id.overlaySubtitleText
    @JvmField val captionText = R.id.captionText
    /**
     * Field order does not matter, because each id is read by its name, so listing imageFour
     * before imageOne changes nothing.
     */
    @JvmField val imageFour = R.id.imageFour
    @JvmField val imageOne = R.id.imageOne
    @JvmField val overlayLayout = R.id.overlayLayout
    @JvmField val imageThree = R.id.imageThree
    @JvmField val imageTwo = R.id.imageTwo
    @JvmField val cardTitleText = R.id.cardTitleText
    @JvmField val cardRoundedImage = R.id.cardRoundedImage
    @JvmField val rounded_image = R.id.rounded_image
    @JvmField val image_left = R.id.image_left
    @JvmField val text = R.id.text
    @JvmField val image_right = R.id.image_right
    @JvmField val titleText = R.id.titleText
    @JvmField val progressBar = R.id.progressBar
    @JvmField val iconView = R.id.iconView
    @JvmField val subtitleText = R.id.subtitleText
    @JvmField val listView = R.id.listView
    @JvmField val pauseButton = R.id.pauseButton
    @JvmField val trackList = R.id.trackList
    @JvmField val separatorView = R.id.separatorView
    /**
     * Adding an id here needs a matching id in a layout or ids resource, or R.id will not compile.
     */
    @JvmField val progressLayout = R.id.progressLayout
}
