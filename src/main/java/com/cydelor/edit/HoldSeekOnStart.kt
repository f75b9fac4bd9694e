package com.cydelor.edit

/**
 * Pairs with holdSeekOnStop, which passes false to release this hold.
 */
fun holdSeekOnStart(activity: CombineEditActivity) {
    CombineEditActivity.getPlayerManagerOf(activity)?.holdSeek(true)
}
