/*
 * Registers a new NeonComponent with the ComponentFactory instance from getInstance() when this
 * application is created, then writes one debug log line.
 */
package com.cydelor.render.module.neon

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

class NeonApplication : Application() , IComponentApp {
    val TAG = "NeonApplication"
    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }

    fun initModuleData(application: Application) {
        Log.d(TAG, "init Neon data")
    }

    override fun initModuleApp(application: Application) {
        // Builds a fresh NeonComponent on each call.
        ComponentFactory.getInstance().setNeonComponent(NeonComponent())
    }

}
