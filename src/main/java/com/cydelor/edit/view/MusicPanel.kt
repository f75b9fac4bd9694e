package com.cydelor.edit.view

/** What the music control panel's play and stop buttons call (MusicPanelBinding2's musicPanel). */
interface MusicPanel {
    fun onPlayButtonClick()

    fun onStopButtonClick()
}
