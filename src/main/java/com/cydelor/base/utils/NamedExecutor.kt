package com.cydelor.base.utils

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs its tasks one after another on a single thread called by the given name, so the thread
 * shows under that name in traces.
 */
class NamedExecutor(name: String) : Executor {

    private val executor = Executors.newSingleThreadExecutor { r -> Thread(r, name) }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
