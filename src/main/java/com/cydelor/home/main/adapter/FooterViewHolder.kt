/*
 * Holds the footer row's view; no adapter binds data to it.
 */
package com.cydelor.home.main.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
