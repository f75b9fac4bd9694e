/*
 * Names the four HTTP methods a request can be sent with.
 */
package com.cydelor.network.shine.config

enum class RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
