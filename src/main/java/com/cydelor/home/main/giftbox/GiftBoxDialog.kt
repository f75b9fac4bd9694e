/*
 * A full-screen confirmation dialog that cannot be cancelled and reports taps to a Listener. The
 * confirm button calls onConfirm and then closes the dialog. The close area only calls onClose and
 * leaves the dialog open, so the listener must dismiss it. Dismissing clears the listener.
 */
package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.R
import com.cydelor.home.ThemeRes

class GiftBoxDialog @JvmOverloads constructor(context: Context, themeResId: Int = 0) :
    Dialog(context, ThemeRes.FullScreenDialogTheme) {
    companion object {
        interface Listener {
            fun onConfirm()
            fun onClose()
        }
    }

    private var listener: Listener? = null

    init {
        setContentView(HomeBindingIds.dialog_gift_box)

        StatusBarUtil.setTransparent(window)
    }


    constructor(context: Context, listener: Listener) : this(context) {
        this.listener = listener
    }

    /**
     * After dismiss, taps reach no listener until setListener attaches one again.
     */
    override fun dismiss() {
        super.dismiss()
        listener = null
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(window)
        // Back presses and outside touches are ignored; only the buttons act.
        setCancelable(false)

        // The content area gets an empty handler, which makes it clickable, so taps on the card
        // are consumed and do nothing.
        findViewById<View>(R.id.gift_box_content).setOnClickListener { onEmptyClicked(it) }
        findViewById<View>(R.id.gift_box_confirm).setOnClickListener { onConfirmClicked(it) }
        findViewById<ViewGroup>(R.id.gift_box_close).setOnClickListener { onCloseClicked(it) }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
    }

    private fun onEmptyClicked(view: View) {
        //do nothing
    }

    /**
     * The listener is called before dismiss, because dismiss sets it to null.
     */
    private fun onConfirmClicked(view: View) {
        listener?.onConfirm()
        dismiss()
    }

    /**
     * The dialog stays open; closing it is left to the listener.
     */
    private fun onCloseClicked(view: View) {
        listener?.onClose()
    }
}
