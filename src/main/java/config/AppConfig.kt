package config

import com.cydelor.base.debug.DebugAssemblyUtils

/** Build facts the AI requests carry. */
object AppConfig {

    /** A debug build: the AI server is told so in each request. */
    @JvmStatic
    fun isDebug(): Boolean = DebugAssemblyUtils.isDebugAssembly()
}
