package com.cydelor.base.component

import com.cydelor.base.bean.StaticElement
import com.cydelor.base.bean.TemplateItem
import java.util.concurrent.ConcurrentHashMap

/**
 * The effect task of one template video (ComponentAutoEffectJob): the template, the picked media
 * that go into its layers, its state, and the AI job id of each layer, so that a task kept by
 * [persist] when its page pauses can be picked up again from home.
 */
class TaskInfo(
    val templateItem: TemplateItem?,
    val elements: ArrayList<StaticElement>?
) {
    @Volatile
    var state: TaskState = TaskState.Idle
        private set

    /** Layer id to the AI job id that works on it. */
    var jobIdMap: ConcurrentHashMap<String, String>? = null

    fun setState(state: TaskState) {
        this.state = state
    }

    val isIdle: Boolean get() = state == TaskState.Idle
    val isRunning: Boolean get() = state == TaskState.Running

    /** Ended, with or without success. */
    val isCompleted: Boolean get() = state == TaskState.Complete || state == TaskState.Failed

    /** Ended well: its result waits for the editor. */
    val isPending: Boolean get() = state == TaskState.Complete

    /** Kept by [persist] and not dropped by [reset] since. */
    val isSaved: Boolean get() = saved === this

    companion object {
        @Volatile
        private var saved: TaskInfo? = null

        /** Keeps [info] as the task to pick up again. */
        fun persist(info: TaskInfo) {
            saved = info
        }

        /** Drops the kept task. */
        fun reset() {
            saved = null
        }
    }
}
