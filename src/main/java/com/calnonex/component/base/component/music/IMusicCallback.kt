package com.calnonex.component.base.component.music

/** Hears the music component's clip: the file that the clip plays ([IMusicComponent.clipMusic]). */
fun interface IMusicCallback {
    fun onMusicClipped(path: String?)
}
