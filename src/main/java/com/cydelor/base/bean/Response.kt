package com.cydelor.base.bean

/** A server reply's status: its code and message (the beans name their own JSON keys). */
abstract class Response {
    abstract var code: Int
    abstract var message: String?
}
