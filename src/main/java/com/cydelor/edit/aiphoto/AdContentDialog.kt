/*
 * Shows a non-cancelable ad dialog with a content message, two buttons and an optional icon, on
 * top of BaseAdDialog, which gets the layout's container view through getContainer. Each button
 * dismisses the dialog first and then notifies the inherited listener if one is set. The setters
 * change the bound views after construction.
 */
package com.cydelor.edit.aiphoto

import android.content.Context
import android.view.View
import android.view.ViewGroup
import databinding.ContentDialog2Binding
import com.cydelor.base.dialog.BaseAdDialog

/**
 *  自定义内容的广告对话框
 */
class AdContentDialog(
    content: String,
    adScene: String,
    context: Context,
    backupScene: String?
) : BaseAdDialog(adScene, context, backupScene) {
    
    private val binding = ContentDialog2Binding.inflate(layoutInflater)
    private var iconResId = -1

    init {
        setContentView(binding.root)
        // The back key and outside touches do not close it, so the two buttons are the exits this
        // class sets up.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        if (iconResId != -1) {
            binding.imageView.setImageResource(iconResId)
        }
        binding.positiveButton.setOnClickListener { onConfirmClick(it) }
        binding.negativeButton.setOnClickListener { onCancelClick(it) }

        binding.contentText.text = content
    }

    private fun onConfirmClick(view: View) {
        dismiss()
        listener?.onConfirm()
    }

    private fun onCancelClick(view: View) {
        dismiss()
        listener?.onCancel()
    }

    /**
     * BaseAdDialog receives this container view from the binding.
     */
    override fun getContainer(): ViewGroup {
        return binding.container
    }

    /**
     * 设置副标题（确认按钮文字）
     *
     * @param text 确认按钮文字
     */
    fun setConfirmText(text: String) {
        binding.positiveButton.text = text
    }

    /**
     * 设置图标资源ID
     *
     * @param resId 图标资源ID
     */
    fun setIconResource(resId: Int) {
        iconResId = resId
        binding.imageView.setImageResource(resId)
    }

    /**
     * 设置时间间隔文本
     *
     * @param text 时间间隔文本
     */
    fun setTitleText(text: String) {
        binding.subtitleText.text = text
    }

    companion object
}
