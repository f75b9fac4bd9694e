package com.cydelor.slideplayer.module.music

import com.calnonex.component.base.component.music.IMusicConfig

/**
 * The slide player's background music: the audio file to play (null keeps the template's own) and
 * where in it the music starts (ms, the start point of the music clip page).
 */
class MusicConfig : IMusicConfig {
    var filePath: String? = null
    var startTime: Long = 0
}
