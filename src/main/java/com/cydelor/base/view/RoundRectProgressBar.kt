package com.cydelor.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/** The progress rows' horizontal progress bar (ProgressItemBinding). */
class RoundRectProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ProgressBar(context, attrs, 0, android.R.style.Widget_ProgressBar_Horizontal)
