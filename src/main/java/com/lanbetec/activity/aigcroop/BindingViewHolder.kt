/*
 * Wraps an AigcRoopItemBinding as a RecyclerView holder rooted at its view.
 */
package com.lanbetec.activity.aigcroop

import androidx.recyclerview.widget.RecyclerView
import databinding.AigcRoopItemBinding

class BindingViewHolder(val binding: AigcRoopItemBinding) : RecyclerView.ViewHolder(binding.root)
