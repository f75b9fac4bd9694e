package com.calnonex.component.base.component.cache

/**
 * The component that keeps the modules' in-memory caches; the app clears it when memory runs low.
 */
interface ICacheComponent {
    fun clearCache()
}
