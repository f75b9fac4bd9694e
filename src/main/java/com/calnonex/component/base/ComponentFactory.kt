package com.calnonex.component.base

import com.calnonex.component.base.component.cache.ICacheComponent

/**
 * Holds the components that modules register. It counts as initialized once the cache component
 * is registered; before that there is no cache to clear.
 */
class ComponentFactory private constructor() {

    private var cacheComponent: ICacheComponent? = null

    fun isInitialized(): Boolean = cacheComponent != null

    fun getCacheComponent(): ICacheComponent =
        checkNotNull(cacheComponent) { "no cache component registered" }

    fun setCacheComponent(component: ICacheComponent) {
        cacheComponent = component
    }

    companion object {
        private val instance = ComponentFactory()

        @JvmStatic
        fun getInstance(): ComponentFactory = instance
    }
}
