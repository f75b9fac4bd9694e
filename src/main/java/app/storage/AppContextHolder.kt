/*
 * Binds an Application to the calling thread while an AppContextHolder is open; getApplication
 * reads it on that thread, and close clears it rather than restoring an earlier one.
 */
package app.storage

import android.app.Application

class AppContextHolder(context: Application) : AutoCloseable {
  companion object {
    @JvmField
    val currentApplication = ThreadLocal<Application>()

    fun getApplication(): Application? {
      return currentApplication.get()
    }
  }

  init {
    currentApplication.set(context)
  }

  override fun close() {
    currentApplication.remove()
  }
}
