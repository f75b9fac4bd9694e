package com.cydelor.host

import adserver.AdServer
import aiserver.AiServer
import server.BillingServer
import server.ContentServer

/**
 * Starts the stand-in servers on this machine and points the app's host settings at them; without
 * [ads] the app gets no ad config, so no ad scene is ever ready.
 */
object StandInServers {

    fun start(ads: Boolean = true) {
        System.setProperty("content.server.host", ContentServer.start())
        if (ads) System.setProperty("ad.server.host", AdServer.start())
        System.setProperty("billing.server.host", BillingServer.start())
        System.setProperty("ai.server.host", AiServer.start())
        System.setProperty("iaa.server.host", iaaserver.IaaConfigServer.start())
    }
}
