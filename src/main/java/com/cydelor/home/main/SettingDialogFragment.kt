/*
 * A confirmation dialog with a confirm button and a cancel button. Confirm runs the callback given
 * to setCallback and then dismisses the dialog, while cancel only dismisses it. The click handlers
 * are attached in onViewCreated after the layout is inflated, so setCallback can be called any
 * time before the user taps confirm.
 */
package com.cydelor.home.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.HomeIds
import com.cydelor.home.ThemeRes

internal class SettingDialogFragment : DialogFragment() {

    private var callback : ((Unit?) -> Unit)? = null

    private fun onPositiveClick(fragment: SettingDialogFragment, view: View) {
        // The callback receives null rather than Unit. When no callback was set, confirm acts just
        // like cancel.
        fragment.callback?.let { it(null) }
        fragment.dismissAllowingStateLoss()
    }

    private fun onCancelClick(fragment: SettingDialogFragment, view: View) {
        fragment.dismissAllowingStateLoss()
    }

    fun setCallback(callBackToSetting: (Unit?) -> Unit) {
        callback = callBackToSetting
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the theme's own dialog style instead of the default DialogFragment look.
        setStyle(DialogFragment.STYLE_NORMAL, ThemeRes.settingDialogTheme)
        // Back presses and outside touches do not close the dialog, so only the two buttons can
        // dismiss it.
        setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(
        HomeBindingIds.settingDialog,
        container, false
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(HomeIds.settingButton).setOnClickListener {
            onPositiveClick(this, it)
        }
        view.findViewById<View>(HomeIds.cancelButton).setOnClickListener {
            onCancelClick(this, it)
        }
    }
}
