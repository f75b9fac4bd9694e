package com.cydelor.edit

/** The data-binding property ids of the edit pages' bound layouts (0 stands for every property). */
object BindingIds {
    const val all = 0
    const val loadingState = 1
    const val musicPanel = 2
}
