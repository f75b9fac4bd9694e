package com.calnonex.component.base

import com.calnonex.component.base.component.cache.ICacheComponent
import com.calnonex.component.base.component.res.IResComponent
import com.calnonex.component.base.component.static_edit.IStaticEditComponent
import com.calnonex.component.staticedit.StaticEditComponent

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

    /** A new static edit component for one template. */
    fun buildStaticEditComponent(): IStaticEditComponent = StaticEditComponent()

    private var resComponent: IResComponent? = null

    fun getResComponent(): IResComponent? = resComponent

    fun setResComponent(component: IResComponent?) {
        resComponent = component
    }

    companion object {
        @JvmField
        val instance = ComponentFactory()

        @JvmStatic
        fun getInstance(): ComponentFactory = instance

        @JvmStatic
        fun get(): ComponentFactory = instance
    }
}
