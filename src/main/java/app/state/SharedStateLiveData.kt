/*
 * Keeps one process-wide LiveData of FaceDrivenCallback, created lazily by obtain. updateState
 * writes to it directly on the main thread and through postValue from any other thread, so callers
 * need not know which thread they are on.
 */
package app.state

import androidx.lifecycle.LiveData
import app.callback.FaceDrivenCallback

class SharedStateLiveData : LiveData<FaceDrivenCallback>() {
    companion object {
        private var sharedInstance: SharedStateLiveData? = null

        /** Returns the shared instance, creating it on first use.  */
        @Synchronized
        fun obtain(): SharedStateLiveData {
            if (sharedInstance == null) {
                sharedInstance = SharedStateLiveData()
            }
            return sharedInstance!!
        }
    }

    fun updateState(state: FaceDrivenCallback?) {
        if (isMainThread()) {
            obtain().value = state
        } else {
            obtain().postValue(state)
        }
    }
}
