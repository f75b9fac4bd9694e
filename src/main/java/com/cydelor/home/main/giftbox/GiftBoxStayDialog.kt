package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.home.R
import com.cydelor.home.ThemeRes

/**
 * Asks the user who closed the big gift box to stay and claim the free VIP template. Claim only
 * notifies the listener (the rewarded ad's reward dismisses it); close notifies and dismisses.
 */
class GiftBoxStayDialog(context: Context) : Dialog(context, ThemeRes.FullScreenDialogTheme) {
    interface Listener {
        fun onClose()
        fun onClaim()
    }

    private var listener: Listener? = null

    init {
        setContentView(R.layout.dialog_gift_box_stay)
        StatusBarUtil.setTransparent(window)
    }

    constructor(context: Context, listener: Listener) : this(context) {
        this.listener = listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        findViewById<View>(R.id.gift_stay_claim).setOnClickListener { listener?.onClaim() }
        findViewById<View>(R.id.gift_stay_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
    }
}
