/*
 * Registers a new SketchComponent with the shared ComponentFactory instance when the app is
 * created, then logs that sketch data setup ran.
 */
package com.cydelor.render.module.sketch

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

class SketchApplication : Application(), IComponentApp {
    val TAG: String = "SketchApplication"
    override fun onCreate() {
        super.onCreate()
        // Registration runs before initModuleData, so the component is already in the factory when
        // the data step runs.
        initModuleApp(this)
        initModuleData(this)
    }

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setSketchComponent(SketchComponent())
    }

    /**
     * Uses no part of its argument and only writes a debug log under TAG.
     */
    fun initModuleData(application: Application) {
        Log.d(TAG, "init Sketch data")
    }
}
