package com.cydelor.plutussdk.common

/** Ad formats a slot or a channel can serve; value is the name the ad config uses. */
enum class AdType(val value: String) {
    NONE("none"),
    BA("banner"),
    MREC("mrec"),
    NA("native"),
    IS("interstitial"),
    RW("rewarded"),
    RWIS("rewarded_interstitial"),
    SP("splash"),
}
