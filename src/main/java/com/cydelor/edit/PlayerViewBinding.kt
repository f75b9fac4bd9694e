package com.cydelor.edit

import databinding.ActivityCombineEditBinding

/**
 * The editor's player view while the user holds the seek bar: the hold is remembered (the seek
 * direction filter reads it) and the player view takes no play/pause taps until it ends.
 */
class PlayerViewBinding(private val binding: ActivityCombineEditBinding) {
    private var touching = false

    fun setTouching(touching: Boolean) {
        this.touching = touching
        binding.playerView.isClickable = !touching
    }

    fun isTouching(): Boolean = touching
}
