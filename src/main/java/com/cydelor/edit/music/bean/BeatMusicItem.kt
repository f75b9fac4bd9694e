package com.cydelor.edit.music.bean

import java.io.Serializable

/**
 * A track as the music start-point page takes it and hands it back ("audioInfo"): the chosen file
 * (originalPath), the clip of it that the slide plays (path) and the clip's start in the file (ms).
 */
class BeatMusicItem : Serializable {
    @JvmField var id: String? = null
    @JvmField var name: String? = null
    @JvmField var type: String? = null
    @JvmField var path: String? = null
    @JvmField var originalPath: String? = null
    @JvmField var startTime: Long = 0
    @JvmField var duration: Long = 0
    @JvmField var position: Int = 0

    /** The name a music list shows: the item's name, else its file's name. */
    fun displayName(): String = name ?: path?.substringAfterLast('/')?.substringBeforeLast('.').orEmpty()

    companion object {
        /** The id every clipped track carries. */
        @JvmField
        val DEFAULT = BeatMusicItem().apply { id = "default" }

        /** The music list's built-in rows, told apart by their path: a device file, and the template's own music, one extracted from a video, the library. */
        @JvmField
        val LOCAL_ITEM = builtIn("Local")
        private val PLAY_ITEM = builtIn("Default")
        private val EXTRACT_ITEM = builtIn("Extracted")
        private val LIBRARY_ITEM = builtIn("Library")

        fun playItem(): BeatMusicItem = PLAY_ITEM

        fun extractItem(): BeatMusicItem = EXTRACT_ITEM

        fun libraryItem(): BeatMusicItem = LIBRARY_ITEM

        private fun builtIn(name: String) = BeatMusicItem().apply { this.name = name; path = "music/built_in/$name" }
    }
}
