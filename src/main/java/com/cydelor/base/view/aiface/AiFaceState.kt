package com.cydelor.base.view.aiface

/**
 * The state of the AI face job (face fusion, face driven, live portrait) that runs while the user
 * moves on: pages ask whether one is busy before they start another.
 */
object AiFaceState {
    @Volatile
    private var running = false

    /** An AI face job has started and has not ended yet. */
    fun isRunning(): Boolean = running
}
