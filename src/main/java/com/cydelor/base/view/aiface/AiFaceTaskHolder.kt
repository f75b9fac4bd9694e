package com.cydelor.base.view.aiface

import android.content.Context
import com.cydelor.ai.aigc.AIGCClient
import config.ServerConfig

/**
 * The one registry of the AI tasks that outlive their pages: one client per AI service, made on
 * [initialize] against the AI server (ServerConfig.getHost), each keeping its running tasks by key.
 */
object AiFaceTaskHolder {

    private var faceFusionClient: AIGCClient? = null

    /** Makes the clients once, with the application context. */
    fun initialize(context: Context) {
        if (faceFusionClient == null) {
            faceFusionClient = AIGCClient(context.applicationContext, ServerConfig.getHost())
        }
    }

    /** The client of the face fusion and AI photo tool jobs (AIGC). */
    fun getFaceFusionManager(): AIGCClient = faceFusionClient!!

    /** Drops the clients (a test starts a new application). */
    fun release() {
        faceFusionClient = null
    }
}
