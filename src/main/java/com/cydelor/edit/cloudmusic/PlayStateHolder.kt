package com.cydelor.edit.cloudmusic

/** The cloud music page's preview state: whether a track plays, and which. */
object PlayStateHolder {
    @JvmField
    var isPlaying = false
    private var music: String? = null

    fun setCurrentMusic(path: String?) {
        music = path
    }

    fun currentMusic(): String? = music

    fun reset() {
        isPlaying = false
        music = null
    }
}
