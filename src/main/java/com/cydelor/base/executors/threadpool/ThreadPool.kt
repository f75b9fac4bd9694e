package com.cydelor.base.executors.threadpool

import android.os.Handler
import android.os.Looper
import com.cydelor.base.executors.threadpool.task.Task
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.FutureTask

/**
 * The app's pool for background tasks: each Task runs on a pool thread and reports on the main
 * thread; cancel(tag) cancels the tasks of that tag that have not reported yet.
 */
object ThreadPool {
    private val executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "app-pool").apply { isDaemon = true } }
    private val main = Handler(Looper.getMainLooper())
    private val running = ConcurrentHashMap<Task<*>, Future<*>>()

    @JvmStatic
    fun <T> submit(task: Task<T>) {
        val work = FutureTask<Unit> {
            val outcome: Any? = try {
                task.run()
            } catch (e: Throwable) {
                e as? Error ?: Error(e)
            }
            main.post {
                if (running.remove(task) == null) return@post
                @Suppress("UNCHECKED_CAST")
                if (outcome is Error) task.onFailed(outcome) else task.onSuccess(outcome as T)
            }
        }
        running[task] = work
        executor.execute(work)
    }

    @JvmStatic
    fun cancel(tag: String) {
        running.keys.filter { it.tag == tag }.forEach { task ->
            running.remove(task)?.let {
                it.cancel(true)
                main.post { task.onCanceled() }
            }
        }
    }
}
