package com.cydelor.iaa.sdk.common

import java.util.concurrent.atomic.AtomicInteger
import kotlin.reflect.KProperty

/**
 * A config read through [load] on first use and again after [changed]; each read is handed to
 * [onLoaded]. Use as a property delegate.
 */
internal class ObservableConfig<T>(
    private val load: () -> T,
    private val onLoaded: (T) -> Unit
) {
    private var loadedVersion = -1
    private var value: T? = null

    @Synchronized
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        val current = version.get()
        @Suppress("UNCHECKED_CAST")
        if (loadedVersion == current) return value as T
        val read = load()
        value = read
        loadedVersion = current
        onLoaded(read)
        return read
    }

    companion object {
        private val version = AtomicInteger()

        /** A newer config was stored: every holder reads it again on its next use. */
        fun changed() {
            version.incrementAndGet()
        }
    }
}
