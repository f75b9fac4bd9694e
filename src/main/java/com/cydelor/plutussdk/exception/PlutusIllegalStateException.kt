package com.cydelor.plutussdk.exception

/**
 * Exception whose given message is forwarded unchanged to the Exception superclass.
 */
class PlutusIllegalStateException(private val msg: String) : Exception(msg)
