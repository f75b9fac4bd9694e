/*
 * Turns seek holding on in the player, if a player exists.
 */
package com.cydelor.edit

fun holdSeekOnStart(activity: CombineEditActivity) {
    activity.playerManager?.holdSeek(true)
}
