/*
 * Registers a new StrokeComponent with the shared ComponentFactory when the application is
 * created, then logs a data-init message. onCreate always runs initModuleApp before
 * initModuleData.
 */
package com.calnonex.component.stroke

import android.app.Application
import android.util.Log
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

class StrokeApplication : Application(), IComponentApp {

    val TAG = "StrokeApplication"
    override fun initModuleApp(application: Application) {
        ComponentFactory.Companion.getInstance().setStrokeComponent(StrokeComponent())
    }

    fun initModuleData(application: Application) {
        Log.d(TAG, "init Stroke data")
    }

    override fun onCreate() {
        super.onCreate()
        this.initModuleApp(this)
        this.initModuleData(this)
    }
}
