package com.cydelor.slideplayer.module.music

import com.calnonex.component.base.component.music.IMusicConfig

/** The slide player's background music: the audio file to play (null keeps the template's own). */
class MusicConfig : IMusicConfig {
    var filePath: String? = null
}
