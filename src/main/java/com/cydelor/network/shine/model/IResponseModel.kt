package com.cydelor.network.shine.model

/** A server answer that tells whether the call succeeded. */
interface IResponseModel {
    fun isSuccessful(): Boolean
}
