/*
 * Stand-in for the slide player engine's factory. The native engine is not in the tree, so there is
 * no player to make: create answers null (the editor plays through PlayerManager instead).
 */
package com.cydelor.slideplayersdk.control

import android.content.Context
import app.slide.SlidePlayer

object SlidePlayerFactory {
    @JvmStatic
    fun create(context: Context): SlidePlayer? = null
}
