/*
 * Registers a new RetroComponent with the ComponentFactory instance from getInstance() when this
 * application is created, then logs one debug line; onCreate runs super first, then registration,
 * and the data step last.
 */
package com.cydelor.render.module.retro

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

/**
 * Description: 复古风格的 Application
 */
class RetroApplication : Application(), IComponentApp {

    val TAG = "RetroApplication"

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    fun initModuleData(application: Application) {
        Log.d(TAG, "init Retro data")
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setRetroComponent(RetroComponent())
    }
}
