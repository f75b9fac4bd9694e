package com.calnonex.component.base.component.music

/** One audio file that the music component found on the device. */
interface IAudioInfo {
    val path: String?
    val title: String?

    /** Length in ms, 0 when unknown. */
    val duration: Long
}
