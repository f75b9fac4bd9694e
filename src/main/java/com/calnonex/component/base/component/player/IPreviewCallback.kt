/*
 * Receives slide preview events: resource and slide readiness, play state changes, render
 * preparation and progress times, and errors with a code and optional message.
 */
package com.calnonex.component.base.component.player

import com.cydelor.slideplayersdk.view.SPSlideView

interface IPreviewCallback {

    fun onSlideError(slideInfo: SPSlideView?, errorCode: Int, errorMssage: String?)

    fun onSlidePlay()

    fun onSlidePause()

    fun onSlideResume()

    fun onSlideReady()

    fun onSlideStop()

    fun glOnSlidePrepareRender(time: Long)

    /**
     * 播放的进度
     */
    fun onSlidePlayProgress(current: Long)

    fun onSlideLoadResReady()
}
