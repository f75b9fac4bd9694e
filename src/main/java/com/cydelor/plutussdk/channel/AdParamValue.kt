package com.cydelor.plutussdk.channel

/** Typed values put into an AdParam. */
sealed class AdParamValue {
    /** Asks a banner channel for the 300x250 (MREC) size. */
    object BannerSizeValue : AdParamValue()
}
