package com.calnonex.component.base.component.music

/** A background music setting that the music component makes and the player plays. */
interface IMusicConfig
