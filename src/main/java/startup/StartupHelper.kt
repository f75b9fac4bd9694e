package startup

import android.app.Application
import com.calnonex.component.base.IComponentApp

/**
 * Application startup: an application that hosts modules (IComponentApp) has them created and
 * registered with ComponentFactory here.
 */
class StartupHelper private constructor() {

    fun init(app: Application) {
        if (app is IComponentApp) {
            app.initModuleApp(app)
        }
    }

    companion object {
        private val instance = StartupHelper()

        @JvmStatic
        fun getInstance(): StartupHelper = instance
    }
}
