/*
 * Drawable resource ids of the home and first-launch screens, kept as static fields for Java
 * callers.
 */
package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Drawables of the home screens.
 */
object HomeDrawableRes {
    @JvmField val notificationIcon = R.drawable.ic_notification_small
    /**
     * Guide drawables come in pairs, a default file and an _in file, and the caller chooses which
     * one to use.
     */
    @JvmField val guideBgDefault = R.drawable.firstlaunch_guide1_bg
    @JvmField val guideBgIndia = R.drawable.firstlaunch_guide1_bg_in
    @JvmField val guideImage = R.drawable.firstlaunch_guide2_bg
    @JvmField val guideImageIndia = R.drawable.firstlaunch_guide2_bg_in
    @JvmField val guideBg = R.drawable.firstlaunch_guide3_bg
    @JvmField val guideBgIn = R.drawable.firstlaunch_guide3_bg_in
    /**
     * On and off icons for art and tools.
     */
    @JvmField val artOn = R.drawable.home_ic_art_on
    @JvmField val artOff = R.drawable.home_ic_art_off
    @JvmField val toolsOn = R.drawable.home_ic_tools_on
    @JvmField val toolsOff = R.drawable.home_ic_tools_off
    @JvmField val template_placeholder = R.drawable.home_template_placeholder
}
