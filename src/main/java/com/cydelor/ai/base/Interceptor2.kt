package com.cydelor.ai.base

/**
 * A hook that an AI client hands to each task it makes (BaseFaceTask.addInterceptors); the tasks
 * keep them in the order they were added. A task asks each whether a source image may be used
 * ([check]) and which file to use for it ([redirect]; null or the same path keeps it).
 */
interface Interceptor2 {
    fun check(path: String): Boolean
    fun redirect(path: String): String?
}
