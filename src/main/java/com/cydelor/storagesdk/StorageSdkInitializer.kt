/*
 * Process-wide singleton that sets up MMKV once and builds Storage objects. initialize keeps the
 * application context and, under a lock, sets mmkvRoot from MMKV.initialize; a non-empty mmkvRoot
 * is what isMmkvReady checks. Storage constructors check that flag or call initWithCallback, which
 * can only initialize once initialize has stored a context.
 */
package com.cydelor.storagesdk

import android.content.Context
import com.tencent.mmkv.MMKV
import com.getkeepsafe.relinker.ReLinker

/**
 * 初始化单例类，提供给Storage创建使用
 */
class StorageSdkInitializer private constructor() {
    // mmkv存储根目录
    @Volatile
    private var mmkvRoot: String? = null

    // 为true时，未初始化就创建Storage会抛出异常
    private var requireInit: Boolean = false

    // 上下文
    private var appContext: Context? = null

    companion object {
        private val instanceLazy: Lazy<StorageSdkInitializer> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                StorageSdkInitializer()
            }

        fun getInstance(): StorageSdkInitializer = instanceLazy.value
    }

    fun getAppContext(): Context? {
        return appContext
    }

    fun createStorage(): IStorage {
        // Throws only when requireInit is true and MMKV is not ready; otherwise a Storage is
        // returned even before init, and it opens its store only if it can initialize itself.
        if (requireInit && !isMmkvReady()) {
            throw IllegalStateException("StorageSdk should init first")
        }

        return Storage()
    }

    fun createNamedStorage(mmapID: String): IStorage {
        if (requireInit && !isMmkvReady()) {
            throw IllegalStateException("StorageSdk should init first")
        }

        return Storage(mmapID)
    }

    fun isMmkvReady() = !this.mmkvRoot.isNullOrEmpty()

    fun initialize(context: Context) = synchronized(this) {
        this.appContext = context.applicationContext
        // The context is replaced on every call, but MMKV is initialized only once; later calls
        // stop here.
        if (!this.mmkvRoot.isNullOrEmpty()) {
            return@synchronized
        }

        // The store root sits under the app files directory, e.g. /x/files gives /x/files/mmkv.
        val rootDir = "${context.filesDir.absolutePath}${"/mmkv"}"

        try {
            // Native libraries are loaded through ReLinker with the app context.
            mmkvRoot = MMKV.initialize(rootDir, object : MMKV.LibLoader {
                override fun loadLibrary(libName: String) {
                    ReLinker.loadLibrary(getAppContext(), libName)
                }
            })
        } catch (e: Exception) {
            // If the ReLinker route throws an Exception, MMKV's own initialize is tried with the
            // stored context; an UnsatisfiedLinkError there is swallowed, leaving isMmkvReady
            // false.
            try {
                this.mmkvRoot = MMKV.initialize(appContext)
            } catch (ex: UnsatisfiedLinkError) {
            }
        }
    }

    fun initWithCallback(block: (Boolean) -> Unit) {
        if (appContext == null) {
            block.invoke(false)
            return
        }
        initialize(appContext!!)
        block.invoke(isMmkvReady())
    }
}
