package com.cydelor.home.main.observeprogressbg

/** Taps on the home page's bubble of the video job: while it runs, and once it has finished. */
interface MvProgressListener {
    fun onProgressClick()
    fun onFinishClick()
}
