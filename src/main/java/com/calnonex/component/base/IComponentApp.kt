package com.calnonex.component.base

import android.app.Application

/**
 * A module's entry point. The app creates each module named in ModuleConfig and lets it register
 * its components with ComponentFactory.
 */
interface IComponentApp {

    fun initModuleApp(application: Application)

    object ModuleConfig {
        private val moduleApps = arrayOf(
            "com.calnonex.component.stroke.StrokeApplication",
            "com.calnonex.text.component.DynamicTextApplication",
            "com.cydelor.slideplayer.module.transform.TransformApplication",
            "com.cydelor.render.module.multiexp.MultiexpApplication",
            "com.cydelor.render.module.neon.NeonApplication",
            "com.cydelor.render.module.retro.RetroApplication",
            "com.cydelor.render.module.sketch.SketchApplication",
        )

        @JvmStatic
        fun getModuleApps(): Array<String> = moduleApps
    }
}
