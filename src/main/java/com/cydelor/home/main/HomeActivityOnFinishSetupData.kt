/*
 * Only the first call loads ad "40" when it is not ready and the user is neither VIP nor debug,
 * then checks the gift box notice on the main thread; Designer.load runs every call.
 */
package com.cydelor.home.main

import ads.AdManager
import com.cydelor.base.AppPreferences
import com.cydelor.base.bean.Designer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun HomeActivity.onFinishSetupDataWork() {
    if (!isDataLoaded) {
        isDataLoaded = true

        if (!AppPreferences.isVipOrDebug(false) && !AdManager.isReady("40")) {
            AdManager.load("40")
        }
        withContext(Dispatchers.Main){
            checkShowGiftBoxNotice()
        }
    }

    Designer.load()
}
