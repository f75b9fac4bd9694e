/*
 * After each edit to the prompt, shows the length out of 2000 and cuts longer text back to 2000
 * with a toast. Otherwise it sets the counter colour, shows or hides the clear button and updates
 * the activity's promptPristine flag, then refreshes the generate state.
 */
package com.cydelor.edit.aiphoto

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.cydelor.edit.ColorRes
import com.cydelor.edit.StringRes
import ui.binding.EditLayoutBinding

// 限制輸入最多 2000 字，並同步更新字數與狀態
class TextLimitWatcher(
    private val binding: EditLayoutBinding,
    private val activity: AiToolVideoHugActivity,
) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val length = s?.length ?: 0
        binding.textThird.text = "$length/2000"

        if (length > 2000) {
            // Cancels the previous toast so repeated overflow does not stack messages.
            activity.toast?.cancel()
            activity.toast = Toast.makeText(activity, activity.getString(StringRes.textLimitExceeded), Toast.LENGTH_LONG)
            activity.toast?.show()
            val truncated = s?.toString()?.substring(0, 2000) ?: ""
            // setText runs this watcher again: for example, 2005 characters are cut to 2000, which
            // passes the check and updates the colours and state.
            binding.etPrompt.setText(truncated)
            binding.etPrompt.setSelection(truncated.length)
            return
        }

        val textColor = if (length > 0) {
            ContextCompat.getColor(activity, ColorRes.colorTextActive)
        } else {
            ContextCompat.getColor(activity, ColorRes.colorTextHint)
        }
        binding.textThird.setTextColor(textColor)
        binding.ivClearPrompt.visibility = if (length > 0) View.VISIBLE else View.GONE

        val current = s?.toString() ?: ""
        // Set only when a stored prompt exists and the current text differs from it.
        if (activity.promptText.isNotEmpty() && current != activity.promptText) {
            activity.promptPristine = true
        }
        activity.updateGenerateState()
    }
}
