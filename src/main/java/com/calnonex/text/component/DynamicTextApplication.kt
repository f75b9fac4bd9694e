/*
 * Registers a DynamicTextComponent with ComponentFactory, either in this Application's onCreate or
 * when a host calls initModuleApp directly; initModuleData does nothing.
 */
package com.calnonex.text.component

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp
import com.calnonex.text.component.widget.DynamicTextComponent

class DynamicTextApplication : Application(), IComponentApp {

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setDynamicTextComponent(DynamicTextComponent())
    }

    fun initModuleData(application: Application) {
    }

    override fun onCreate() {
        super.onCreate()
        initModuleApp(this)
        initModuleData(this)
    }
}
