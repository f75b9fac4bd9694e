package com.cydelor.host

import adserver.AdServer
import server.BillingServer
import server.ContentServer

/**
 * Starts the stand-in servers on this machine and points the app's host settings at them.
 */
object StandInServers {

    fun start() {
        System.setProperty("content.server.host", ContentServer.start())
        System.setProperty("ad.server.host", AdServer.start())
        System.setProperty("billing.server.host", BillingServer.start())
    }
}
