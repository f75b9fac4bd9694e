package com.cydelor.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.app.Dialog

/**
 * A centred dialog of the given size (wrap content by default) on a clear background, for error and
 * retry prompts. The close listener runs when the user cancels it (back key, touch outside).
 */
class ErrorDialog @JvmOverloads constructor(
    context: Context,
    private val width: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
    private val height: Int = ViewGroup.LayoutParams.WRAP_CONTENT,
) : Dialog(context) {

    private var closeListener: (() -> Unit)? = null

    init {
        setOnCancelListener { closeListener?.invoke() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setGravity(Gravity.CENTER)
            setLayout(width, height)
        }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }
}
