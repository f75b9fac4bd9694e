// Stand-in for live-event-bus-x's Observable (see LiveEventBus.kt).
package com.jeremyliao.liveeventbus.core

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps one channel's observers and calls each on the main thread; an owner's observer is dropped
 * when that owner is destroyed.
 */
class Observable<T> {
    private val observers = CopyOnWriteArrayList<Observer<T>>()
    private val main = Handler(Looper.getMainLooper())

    fun post(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) dispatch(value) else main.post { dispatch(value) }
    }

    fun postDelay(value: T, delay: Long) {
        main.postDelayed({ dispatch(value) }, delay)
    }

    private fun dispatch(value: T) {
        for (o in observers) o.onChanged(value)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        observers.add(observer)
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) observers.remove(observer)
        })
    }

    fun observeForever(observer: Observer<T>) {
        observers.add(observer)
    }

    fun removeObserver(observer: Observer<T>) {
        observers.remove(observer)
    }
}
