/*
 * Registers a new MultiexpComponent with the ComponentFactory instance from getInstance() when
 * this application is created, then writes one debug log line.
 */
package com.cydelor.render.module.multiexp

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

class MultiexpApplication: Application(), IComponentApp {

    val TAG = "FilterApplication"

    override fun onCreate() {
        super.onCreate()
        // Registration follows super.onCreate() and comes before the logging data step.
        initModuleApp(this)
        initModuleData(this)
    }

    fun initModuleData(application: Application) {
        Log.d(TAG, "init Filter data")
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setMultiExpComponent(MultiexpComponent())
    }

}
