package com.cydelor.edit

/** The template player's state as the editor and the music clip page drive it. */
enum class PlayState { NONE, START, RESTART, PAUSE, RESUME }

/** Reads back a state saved as its name (the enum's toString). */
fun parsePlayState(name: String): PlayState = PlayState.valueOf(name)
