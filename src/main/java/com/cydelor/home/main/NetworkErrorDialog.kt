/*
 * A DialogFragment that reuses the generic confirm layout and fills its title, message and two
 * buttons with the network strings once the view exists. The settings action lives only in a plain
 * field set through setOnSettingClick, so a dialog that the fragment manager recreates starts with
 * it null, and its settings button then only closes.
 */
package com.cydelor.home.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.mivii.mvlite.editor.R

/**
 * Tells the home page's user that there is no network. "Settings" runs the action given to
 * [setOnSettingClick] (the home page opens the system settings) and closes; "Close" only closes.
 */
class NetworkErrorDialog : DialogFragment() {

    private var onSettingClick: (() -> Unit)? = null

    fun setOnSettingClick(action: () -> Unit) {
        onSettingClick = action
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only takes effect before the dialog is built, which is why it is called here in
        // onCreate rather than later.
        setStyle(STYLE_NORMAL, R.style.Trans_dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because DialogFragment places the returned view in its dialog
        // itself.
        return inflater.inflate(R.layout.homedlg_dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.homedlg_network_title)
        view.findViewById<TextView>(R.id.tv_message).setText(R.string.homedlg_network_message)
        view.findViewById<TextView>(R.id.btn_confirm).apply {
            setText(R.string.homedlg_network_setting)
            setOnClickListener {
                onSettingClick?.invoke()
                // dismissAllowingStateLoss lets the tap close the dialog even after the host's
                // state is saved, where plain dismiss would throw.
                dismissAllowingStateLoss()
            }
        }
        view.findViewById<TextView>(R.id.btn_cancel).apply {
            setText(R.string.homedlg_close)
            setOnClickListener { dismissAllowingStateLoss() }
        }
    }
}
