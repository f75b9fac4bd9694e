/*
 * Lazily creates the single PreferenceStore and caches it. MMKV is preferred when its root
 * directory is set. Otherwise, or if opening MMKV fails, a database-backed store is built. Only
 * that fallback path exposes a refresh Runnable.
 */
package com.cydelor.iaa.sdk.preference

import com.tencent.mmkv.MMKV
import com.cydelor.iaa.sdk.common.IaaInitializer

internal object PreferenceProvider {

    /**
     * This constant is false, so only the root directory check and the open result decide whether
     * MMKV is used.
     */
    private const val mmkvDisabled = false

    private var storage: PreferenceStore? = null

    /**
     * The first call builds the store and later calls return the same instance.
     */
    fun getStorage(): PreferenceStore {
        var store = storage
        if (store == null) {
            store = createStorage()
            storage = store
        }
        return store
    }

    /**
     * This stays null when MMKV is chosen, so callers must handle null.
     */
    var refreshTask: Runnable? = null
        private set

    private fun createStorage(): PreferenceStore {
        val rootDir = MMKV.getRootDir()
        // A null or empty root dir skips MMKV entirely.
        if (!rootDir.isNullOrEmpty() && !mmkvDisabled) {
            try {
                val mmkv = MMKV.mmkvWithID("iaa_config_pref")
                if (mmkv != null) {
                    return MmkvPreference(mmkv)
                }
            } catch (e: Exception) {
                // Errors are only printed, then control falls through to the database fallback.
                e.printStackTrace()
            }
        }

        // MMKV unavailable: fall back to the database-backed store
        val fallback = DatabaseWrapper()
        fallback.initialize(IaaInitializer.getAppContext())
        refreshTask = Runnable { fallback.refresh(IaaInitializer.getAppContext()) }
        return fallback
    }
}
