package com.cydelor.base.manager

/** An ad callback and an action that a page left to run when its ad closes; home drops them on return. */
object AdPendingManager {
    private var pendingCallback: Any? = null
    private var pendingAction: Runnable? = null

    @JvmStatic
    fun hasPending(): Boolean = pendingCallback != null || pendingAction != null

    @JvmStatic
    fun setPendingCallback(callback: Any?) {
        pendingCallback = callback
    }

    @JvmStatic
    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }
}
