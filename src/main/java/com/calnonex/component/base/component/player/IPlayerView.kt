package com.calnonex.component.base.component.player

/** The view a player draws its slide into (the player component makes it). */
interface IPlayerView
