package com.cydelor.base

/**
 * The Play purchase token that the face fusion jobs send with their requests. The billing of this
 * build answers unpaid and hands over no purchase, so there is none.
 */
class PlayToken private constructor() {

    fun getToken(): String? = null

    companion object {
        private val instance = PlayToken()

        @JvmStatic
        fun getInstance(): PlayToken = instance
    }
}
