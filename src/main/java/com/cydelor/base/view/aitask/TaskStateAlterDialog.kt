/*
 * Shows one of four task-state layouts, chosen by DialogType. The binding is set as content in
 * init, and back or outside touches cannot close the dialog, so only its buttons do. Confirm
 * reports 1 through onResult and cancel reports 0. The running layout's close button dismisses
 * without a result. Any type not matched uses the failed layout.
 */
package com.cydelor.base.view.aitask

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.cydelor.base.R
import eb.FailedBinding
import eb.RetainBinding
import eb.RunningBinding
import eb.SuccessBinding

class TaskStateAlterDialog(
    context: Context, dlgType: DialogType, onResult: ((result: Int) -> Unit)?,
) : Dialog(context, R.style.Trans_dialog) {

    /**
     * The three unused bindings stay lazy and untouched, so only the chosen layout is inflated.
     */
    private val binding by lazy {
        when (dlgType) {
            DialogType.Running -> {
                runningBinding
            }
            DialogType.Retain -> {
                retainBinding
            }
            DialogType.Success -> {
                successBinding
            }
            else -> {
                failedBinding
            }
        }
    }

    private val runningBinding by lazy {
        RunningBinding.inflate(layoutInflater).apply {
            btnConfirm.setOnClickListener {
                onResult?.invoke(1)
                dismiss()
            }
            // This closes the dialog without calling onResult.
            btnClose.setOnClickListener {
                dismiss()
            }
        }
    }

    private val failedBinding by lazy {
        FailedBinding.inflate(layoutInflater).apply {
            btnConfirm.setOnClickListener {
                onResult?.invoke(1)
                dismiss()
            }
        }
    }


    private val retainBinding by lazy {
        RetainBinding.inflate(layoutInflater).apply {
            btnConfirm.setOnClickListener {
                onResult?.invoke(1)
                dismiss()
            }
            btnCancel.setOnClickListener {
                onResult?.invoke(0)
                dismiss()
            }
        }
    }

    private val successBinding by lazy {
        SuccessBinding.inflate(layoutInflater).apply {
            btnConfirm.setOnClickListener {
                onResult?.invoke(1)
                dismiss()
            }
            btnCancel.setOnClickListener {
                onResult?.invoke(0)
                dismiss()
            }
        }
    }



    /**
     * Exceptions thrown while showing are printed and swallowed, so a window that can no longer
     * host the dialog does not crash the caller.
     */
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The content is set in the constructor rather than in onCreate, so the binding is inflated as
     * soon as the dialog is created.
     */
    init {
        setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

    }

}
