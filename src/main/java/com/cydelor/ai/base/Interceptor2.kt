package com.cydelor.ai.base

/**
 * A hook that an AI client hands to each task it makes (BaseFaceTask.addInterceptors); the tasks
 * keep them in the order they were added.
 */
interface Interceptor2
