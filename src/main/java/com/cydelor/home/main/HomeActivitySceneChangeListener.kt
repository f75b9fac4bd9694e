/*
 * Ad scene listener that resets InterstitialStateManager.source to 0 whenever a load result is
 * false.
 */
package com.cydelor.home.main

import com.cydelor.base.manager.InterstitialStateManager
import com.cydelor.plutussdk.scene.AdScene

class SceneChangeListener internal constructor() : AdScene.LoadResultListener {
    override fun onResult(adScene: AdScene, result: Boolean) {
        if (!result) {
            InterstitialStateManager.source = 0
        }

    }
}
