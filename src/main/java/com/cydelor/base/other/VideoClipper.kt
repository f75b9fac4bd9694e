package com.cydelor.base.other

/**
 * The video transcoders that are running for the app's pages, each under the key that releases
 * it; a page that goes away releases them.
 */
object VideoClipper {
    interface Transcoder {
        fun release()
    }

    private val transcoders = HashMap<Transcoder, String>()

    @JvmStatic
    fun getTranscoders(): MutableMap<Transcoder, String> = transcoders
}
