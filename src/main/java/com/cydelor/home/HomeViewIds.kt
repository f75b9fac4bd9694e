package com.cydelor.home

import com.mivii.mvlite.editor.R

/**
 * View ids of the home screens' layouts.
 */
object HomeViewIds {
    @JvmField val aiVideoButton = R.id.ai_video_button
    @JvmField val aiEnhanceButton = R.id.ai_enhance_button
    @JvmField val aiExpandButton = R.id.ai_expand_button
}
