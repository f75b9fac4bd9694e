// Stand-in for live-event-bus-x (com.jeremyliao.liveeventbus), which no registry here serves.
// Keyed event channels: post() delivers to the observers registered at that moment, on the main
// thread (non-sticky); lifecycle observers are dropped when their owner is destroyed.
package com.jeremyliao.liveeventbus

import com.jeremyliao.liveeventbus.core.Observable

object LiveEventBus {
    private val channels = HashMap<String, Observable<*>>()

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String): Observable<T> = synchronized(channels) {
        channels.getOrPut(key) { Observable<T>() } as Observable<T>
    }

    @JvmStatic
    fun <T> get(key: String, type: Class<T>): Observable<T> = get(key)
}
