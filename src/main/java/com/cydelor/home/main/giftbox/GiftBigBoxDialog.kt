/*
 * A full-screen dialog that cannot be cancelled. It plays a Lottie box animation with a localized
 * caption and passes taps on to a Listener. The unlock button calls onClaim and then closes the
 * dialog. The close button, and a tap on the animation itself, only call onClose and leave the
 * dialog open, so the listener has to dismiss it. Dismissing clears the listener, so any tap that
 * arrives afterwards reaches no one.
 */
package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import com.airbnb.lottie.FontAssetDelegate
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.TextDelegate
import com.cydelor.common.utils.StatusBarUtil
import com.cydelor.home.HomeBindingIds
import com.cydelor.home.HomeStringRes
import com.cydelor.home.ThemeRes
import com.cydelor.home.R
import java.util.Locale

class GiftBigBoxDialog @JvmOverloads constructor(
    context: Context,
    statusBarHeightNotch: Int,
    themeResId: Int = 0,
) : Dialog(context, ThemeRes.FullScreenDialogTheme) {
    /**
     * onClaim comes from the unlock button; onClose comes from both the close button and the
     * animation view.
     */
    interface Listener {
        fun onClaim()
        fun onClose()
    }

    private var listener: Listener? = null

    init {
        // The content is set at construction, so the views exist by the time onCreate and show
        // look them up.
        setContentView(HomeBindingIds.dialog_gift_big_box)
        StatusBarUtil.setTransparent(window)
    }

    private var statusBarHeight = statusBarHeightNotch

    constructor(context: Context, listener: Listener, statusBarHeightNotch: Int) : this(
        context,
        statusBarHeightNotch
    ) {
        this.listener = listener
    }

    /**
     * The listener is cleared after dismissal; setListener can attach a new one if the dialog is
     * shown again.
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
        // The back key and outside touches do nothing, so only the buttons end the dialog.
        setCancelable(false)
        //for full screen
        StatusBarUtil.setTransparent(window)

        val ldBigBox = this.findViewById<LottieAnimationView>(R.id.lav_gift_big_box)
        // TextDelegate swaps a text layer whose text exactly equals the first argument, including
        // the \r, for the second argument. If the key does not match the animation's text, the
        // English text stays.
        val delegate= TextDelegate(ldBigBox)
        val locale: Locale = context.resources.configuration.locale
        val free = context.resources.getString(HomeStringRes.unlock_one_vip_template_for_free)
        // With no arguments, the resource text comes out unchanged except for format escapes such
        // as %%.
        val format = String.format(locale, free)
        delegate.setText("Unlock one VIP template\r for free", format)
        ldBigBox.setTextDelegate(delegate)

        // Every font family the animation asks for gets the same bold asset, which is loaded again
        // on each request.
        ldBigBox.setFontAssetDelegate(
            object : FontAssetDelegate() {
                override fun fetchFont(fontFamily: String?): Typeface {
                    val typeface = Typeface.createFromAsset(
                        context.assets,
                        "fonts/Roboto-Bold.ttf"
                    )

                    return typeface
                }
            })

        findViewById<View>(R.id.lav_gift_big_box).setOnClickListener { onBigBoxClicked(it) }
        findViewById<View>(R.id.big_box_close).setOnClickListener { onCloseClicked(it) }
        findViewById<View>(R.id.big_box_unlock).setOnClickListener { onUnlockClicked(it) }

    }

    override fun onStart() {
        super.onStart()
        StatusBarUtil.setNavigationBar(window)
    }

    override fun show() {
        super.show()
        // super.show runs onCreate the first time, so the view exists before the animation starts.
        findViewById<LottieAnimationView>(R.id.lav_gift_big_box).playAnimation()
    }

    private fun onBigBoxClicked(view: View) {
        listener?.onClose()
    }

    private fun onCloseClicked(view: View) {
        listener?.onClose()
    }

    /**
     * onClaim is called before dismiss, because dismiss sets the listener to null.
     */
    private fun onUnlockClicked(view: View) {
        listener?.onClaim()
        dismiss()
    }
}
