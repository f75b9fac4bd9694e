/*
 * Colour resource ids of the home screens, kept as static fields for Java.
 */
package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * Colours of the home screens.
 */
object HomeColorRes {
    @JvmField val gradientStart = R.color.firstlaunch_gradient_start
    @JvmField val gradientEnd = R.color.firstlaunch_gradient_end
    /**
     * The two tab states, selected and normal.
     */
    @JvmField val colorSelected = R.color.home_tab_selected
    @JvmField val colorNormal = R.color.home_tab_normal
}
