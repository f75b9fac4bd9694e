package com.cydelor.home

import com.mivii.mvlite.editor.R

/** Guide videos of the first guide page (res/raw), by channel. */
object GuideVideoRes {
    @JvmField val videoDefault = R.raw.firstlaunch_guide1
    @JvmField val videoIndia = R.raw.firstlaunch_guide1_in
}

/** Guide videos of the second and third guide pages (res/raw), by channel. */
object HomeRawRes {
    @JvmField val guideVideo = R.raw.firstlaunch_guide23
    @JvmField val guideVideoIn = R.raw.firstlaunch_guide23_in
    @JvmField val guideVideoIndia = R.raw.firstlaunch_guide23_in
}

/** Entry animation of the first-launch pages: the start runs once, then the end. */
object HomeAnimRes {
    @JvmField val entryAnimStart = android.R.anim.fade_in
    @JvmField val entryAnimEnd = R.anim.firstlaunch_pulse
}

/** Dimensions of the first guide page. */
object HomeDimenRes {
    @JvmField val bannerHeight = R.dimen.firstlaunch_banner_height
}
