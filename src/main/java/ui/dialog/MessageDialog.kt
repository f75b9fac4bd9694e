/*
 * Builds a cancelable dialog from a bound card layout, putting the given content in titleView and
 * handing binding.frame to the base class as its container.
 */
package ui.dialog

import android.content.Context
import android.view.ViewGroup
import com.cydelor.base.dialog.BaseAdDialog
import ui.binding.CardItemBinding

class MessageDialog(content: String, context: Context) : BaseAdDialog("", context, null) {
    private val binding = CardItemBinding.inflate(layoutInflater)

    override fun getContainer(): ViewGroup = binding.frame

    init {
        setContentView(binding.root)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        // Tapping the subtitle confirms and tapping the layout cancels; each dismisses first, then
        // calls the inherited listener if it is set.
        binding.subtitleView.setOnClickListener {
            dismiss()
            listener?.onConfirm()
        }
        binding.layout.setOnClickListener {
            dismiss()
            listener?.onCancel()
        }
        binding.titleView.text = content
    }

    fun setTitle(text: String) {
        binding.subtitleView.text = text
    }

    fun setDescription(text: String) {
        binding.labelView.text = text
    }

    companion object
}
