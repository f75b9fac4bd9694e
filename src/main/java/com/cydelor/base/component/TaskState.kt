package com.cydelor.base.component

/** Where a template's effect task stands (TaskInfo). */
enum class TaskState {
    Idle, Running, Complete, Failed
}
