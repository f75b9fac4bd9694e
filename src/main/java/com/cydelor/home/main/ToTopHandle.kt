/*
 * Resets the back-to-top state and supplies RecyclerView listeners that drive it.
 */
package com.cydelor.home.main

import androidx.recyclerview.widget.RecyclerView

interface ToTopHandle {
    fun reset()
    fun createScrollListener(): RecyclerView.OnScrollListener
}
