package com.cydelor.host

import adserver.AdServer
import aiserver.AiServer
import androidx.test.core.app.ApplicationProvider
import com.cydelor.plutussdk.AdSetting
import com.cydelor.plutussdk.Plutus
import server.BillingServer
import server.ContentServer
import server.FeedbackServer

/**
 * Starts the stand-in servers on this machine and points the app's host settings at them; without
 * [ads] the app gets no ad config, so no ad scene is ever ready. Rewarded ads are watched to the end
 * until a test sets `TradPlusSdk.closeRewardedEarly`.
 */
object StandInServers {

    fun start(ads: Boolean = true) {
        System.setProperty("content.server.host", ContentServer.start())
        if (ads) System.setProperty("ad.server.host", AdServer.start())
        System.setProperty("billing.server.host", BillingServer.start())
        System.setProperty("ai.server.host", AiServer.start())
        System.setProperty("iaa.server.host", iaaserver.IaaConfigServer.start())
        com.tradplus.ads.open.TradPlusSdk.closeRewardedEarly = false
        System.setProperty("feedback.server.host", FeedbackServer.start())
    }

    /**
     * The ad mediation outlives a test in this process, and a load that the last test left on its
     * dropped main-looper queue keeps its slot busy for good: this gives the test's app a new one,
     * with the config of the ad server (after [start]) and no ad loaded yet.
     */
    fun freshAds() {
        val plutus = Plutus.getInstance()
        for (name in listOf("adContext", "sceneManager")) {
            Plutus::class.java.getDeclaredField(name).apply { isAccessible = true }.set(plutus, null)
        }
        for (name in listOf("isConfigLoaded", "fetching")) {
            Plutus::class.java.getDeclaredField(name).apply { isAccessible = true }.setBoolean(plutus, false)
        }
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        plutus.init(app, AdSetting(packageName = app.packageName))
        idleUntil("ad config") { plutus.isConfigLoaded }
    }
}
