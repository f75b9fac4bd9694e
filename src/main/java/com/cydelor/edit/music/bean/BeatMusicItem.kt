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

    companion object {
        /** The id every clipped track carries. */
        @JvmField
        val DEFAULT = BeatMusicItem().apply { id = "default" }
    }
}
