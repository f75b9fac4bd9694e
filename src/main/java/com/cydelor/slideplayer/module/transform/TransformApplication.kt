/*
 * Registers a TransformComponent, built from the given application, with the shared
 * ComponentFactory when initModuleApp runs; initModuleData does nothing.
 */
package com.cydelor.slideplayer.module.transform

import android.app.Application
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.IComponentApp

class TransformApplication : Application(), IComponentApp {

    override fun initModuleApp(application: Application) {
        ComponentFactory.getInstance().setTransformComponent(TransformComponent(application))
    }

    fun initModuleData(application: Application) {
    }
}
