package com.cydelor.plutussdk.common

/** Ad networks the mediation can load from; value is the channel code of the ad config. */
enum class AdChannelType(val value: Int) {
    None(0),
    Admob(1),
    AdManager(2),
    Topon(3),
    Tradplus(4),
}
