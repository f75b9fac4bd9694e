package com.cydelor.home.detail

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.cydelor.base.bean.TemplateItem
import com.google.android.exoplayer2.ui.PlayerView

/** The detail page as DetailPlayerVerticalViewModel drives it: its views and what it shows. */
interface DetailPageHost {
    val videoContainer: ConstraintLayout
    val lottieVideoLoading: LottieAnimationView
    val touchMask: View
    val videoView: PlayerView
    val viewPager2: ViewPager2

    /** Playback started (true) or stopped at the page [position]. */
    fun updatePlayerState(playing: Boolean, position: Int)

    fun showSwipeHint()

    /** The current template has no preview video. */
    fun showEmptyState()

    fun bindItem(item: TemplateItem)
}
