/*
 * Shows a full-screen, non-cancelable subscription prompt that loads the yearly price from the
 * billing service as soon as it is built and reports the user's choices through
 * DelayUnlockListener. Billing callbacks are moved onto a main-thread coroutine scope, so price
 * text, toasts and the retry dialog are changed only from there. Dismissing cancels that scope,
 * which drops any pending updates. A failed or empty price query opens a retry dialog: skip
 * unlocks, and retry queries again. Restore reads purchased subscriptions, updates watermark and
 * pro state, and calls onUnlocked only if something was found.
 */
package com.cydelor.base.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.BidiFormatter
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.ProductInfo
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.ChannelInfo
import com.cydelor.base.Environment2
import com.cydelor.base.R
import com.cydelor.base.WatermarkManager
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.view.ErrorDialog
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import app.billing.BillingManager
import app.tracking2.EventTracker
import databinding.SubscribeDelayUnlockBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import toast.ToastUtil

/**
 * 订阅延迟解锁弹窗
 */
class SubscribeDelayUnlockDialog(context: Context) : Dialog(context, R.style.DialogTheme), View.OnClickListener {
    /**
     * Callbacks to the host. The dialog never calls its own dismiss, so the host decides when it
     * closes.
     */
    interface DelayUnlockListener {
        fun onSubscribeClick()
        fun onUnlocked()
        fun onBackPressed()
    }

    private val tag = "SubscribeDelayUnlock"
    /**
     * Declared before init, so it is inflated by the time init sets the content view and reads its
     * views.
     */
    private val binding = SubscribeDelayUnlockBinding.inflate(layoutInflater)
    private var listener: DelayUnlockListener? = null
    private var retryDialog: ErrorDialog? = null
    /**
     * Cancelled in dismiss. After that, every launch on it is ignored.
     */
    private val scope = MainScope()

    /**
     * Read once, on first use, from the stored subscribe type, so later preference changes do not
     * affect this instance.
     */
    private val isYearlyFreeTrialLazy by lazy { AppPreferences.getIapSwitch(0) == 2 }
    /**
     * Chooses which product ID's price fills tvPrice: vip_lifetime when the trial flag is set,
     * otherwise 1_year_sub.
     */
    private val yearlySkuLazy by lazy { if (isYearlyFreeTrialLazy) "vip_lifetime" else "1_year_sub" }

    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)

        // Stretches the window to fill the screen behind a translucent background.
        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val attr = it.attributes
            attr?.width = ViewGroup.LayoutParams.MATCH_PARENT
            attr?.height = ViewGroup.LayoutParams.MATCH_PARENT
            it.attributes = attr
            it.setBackgroundDrawable(ColorDrawable(Color.parseColor("#B3141414")))
        }

        binding.tvRestore.setOnClickListener(this)
        binding.tvPrivacyPolicy.setOnClickListener(this)
        binding.tvTermsOfUse.setOnClickListener(this)
        binding.tvContinue.setOnClickListener(this)
        binding.ivBack.setOnClickListener { onBackButtonClick(it) }

        binding.tvPrice.typeface =
            if (Environment2.isNormalFont()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        // Placeholder text. It stays unless a product with the chosen yearly ID comes back.
        binding.tvPrice.text = context.resources.getString(R.string.str_subscribe_yearly)
        // Starts the query from the constructor, so the price may arrive before show is called.
        queryProductInfo()
    }

    /**
     * Any exception from showing is swallowed, so a failure leaves the dialog hidden without
     * telling the caller.
     */
    override fun show() {
        try {
            super.show()
        } catch (e: Exception) {
        }
    }

    override fun dismiss() {
        // Cancels first, so billing results arriving later no longer touch views or open the retry
        // dialog.
        scope.cancel()
        try {
            super.dismiss()
        } catch (e: Exception) {
        }
    }

    fun getListener(): DelayUnlockListener? = listener

    fun setListener(listener: DelayUnlockListener?) {
        this.listener = listener
    }

    private fun onBackButtonClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        listener?.onBackPressed()
    }

    /**
     * Unlike the default, this does not close the dialog; it only forwards to the listener, the
     * same as the back icon.
     */
    override fun onBackPressed() {
        listener?.onBackPressed()
    }

    override fun onClick(v: View) {
        // Drops rapid repeated taps before dispatching by view ID.
        if (!ClickUtils.canClick()) return
        when (v.id) {
            R.id.tv_restore -> restorePurchases()
            R.id.tv_terms_of_use -> openWebPage(
                context.resources.getString(R.string.str_term_of_us),
                "https://static.example/aboutus/src/service.html"
            )
            R.id.tv_privacy_policy -> openWebPage(
                context.resources.getString(R.string.str_privacy_policy),
                "https://static.example/aboutus/src/policy.html"
            )
            R.id.tv_continue -> listener?.onSubscribeClick()
        }
    }

    private fun openWebPage(title: String, url: String) {
        val postcard = ArouterHolder.getInstance()
            .build("/other/web")
            .withString("text", title)
            .withString("http", url)
        // The route is built first but opened only when an owner activity is set; without one, the
        // tap does nothing.
        val owner = ownerActivity ?: return
        RouteNavigator.navigate(postcard, owner)
    }

    private fun queryProductInfo() {
        // Product details are queried only after connect reports success. Each result hops onto
        // the scope before views are updated.
        BillingManager.getInstance().connect(
            BillingBlockKey.KEY_SUBSCRIBE,
            context.applicationContext,
            {
                BillingManager.getInstance()
                    .querySubsProductDetails(BillingBlockKey.KEY_SUBSCRIBE) { info ->
                        scope.launch {
                            updateProductPrice(info)
                        }
                    }
            },
            {
                Log.d(tag, "updateProductPrice:query  Failed")
                scope.launch {
                    showErrorDialog()
                }
            }
        )
    }

    private fun restorePurchases() {
        // A null result counts as no purchases, which ends in the failure toast.
        BillingManager.getInstance().queryPurchasedSubs(BillingBlockKey.KEY_SUBSCRIBE) { purchaseInfo ->
            val subs = purchaseInfo ?: ArrayList()
            scope.launch {
                var isPurchasedProductId = false
                var isPurchasedWatermarkProductId = false
                for (info in subs) {
                    val isPurchased = info.purchase?.purchaseState == Purchase.PurchaseState.PURCHASED
                    if (isPurchased) {
                        // When watermark removal is enabled, the two remove_watermark IDs are
                        // tracked apart from all other purchased IDs; otherwise any purchased item
                        // counts as a product purchase. For example, owning only remove_watermark
                        // gives watermark true and product false.
                        if (Environment2.isRemoveWatermarkEnabled()) {
                            if (info.productId == "remove_watermark_year"
                                || info.productId == "remove_watermark"
                            ) {
                                isPurchasedWatermarkProductId = true
                            } else {
                                isPurchasedProductId = true
                            }
                        } else {
                            isPurchasedProductId = true
                        }
                    }
                }

                if (isPurchasedWatermarkProductId) {
                    WatermarkManager.getInstance().setRemoveWatermark(
                        AppContext.get(),
                        isPurchasedProductId
                    )
                }
                // Always called with the product flag, including false when nothing was found.
                PaidUserManager.setPaidUser(isPurchasedProductId)

                // Success, followed by onUnlocked, happens when either kind of purchase was found.
                if (!isPurchasedProductId && !isPurchasedWatermarkProductId) {
                    ToastUtil.show(
                        context.applicationContext,
                        context.getString(R.string.str_restore_failed)
                    )
                } else {
                    ToastUtil.show(
                        context.applicationContext,
                        context.getString(R.string.str_restore_success)
                    )
                    listener?.onUnlocked()
                }
            }
        }
    }

    /**
     * Builds the retry dialog once and reuses it, so the skip and retry handlers are attached only
     * at creation.
     */
    fun showErrorDialog() {
        if (retryDialog == null) {
            retryDialog = ErrorDialog(context).apply {
                setContentView(R.layout.dialog_retry)
                setCanceledOnTouchOutside(true)
                val tvContent = findViewById<TextView>(R.id.tv_sub_title)
                tvContent.textSize = 16f
                findViewById<TextView>(R.id.tv_dialog_skip).setOnClickListener { onSkipClick(it) }
                findViewById<TextView>(R.id.tv_dialog_retry).setOnClickListener { onRetryClick(it) }
            }
        }
        // Once dismiss has cancelled the scope, nothing is shown.
        if (!scope.isActive) return
        // A retry dialog that is already visible is dismissed and shown again, so repeated
        // failures reuse one window.
        if (retryDialog?.isShowing == true) {
            retryDialog?.dismiss()
        }
        retryDialog?.show()
    }

    private fun onSkipClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        dismissRetryDialog()
        // Skipping unlocks without a price or a purchase.
        listener?.onUnlocked()
    }

    private fun onRetryClick(@Suppress("UNUSED_PARAMETER") view: View?) {
        dismissRetryDialog()
        // Repeats the whole connect-and-query, so another failure brings this retry dialog back.
        queryProductInfo()
    }

    private fun dismissRetryDialog() {
        retryDialog?.dismiss()
    }

    private fun updateProductPrice(infoList: List<ProductInfo>?) {
        Log.d(tag, "updateProductPrice:$infoList")
        // A null or empty list logs an event and opens the retry dialog instead of leaving the
        // placeholder.
        if (infoList.isNullOrEmpty()) {
            EventTracker.logEvent("IAP_price_error")
            scope.launch {
                showErrorDialog()
            }
            return
        }

        val formatter = BidiFormatter.getInstance()
        for (info in infoList) {
            val productId = info.productId
            // Wrapping keeps the price's own text direction inside right-to-left layouts.
            val price = formatter.unicodeWrap(info.price)
            // Only the entry matching the chosen yearly ID changes tvPrice; other products are
            // ignored.
            if (productId == yearlySkuLazy) {
                val productBeforeDiscount = String.format(
                    context.resources.getString(R.string.str_price_format_year),
                    price
                )
                binding.tvPrice.text =
                    if (isYearlyFreeTrialLazy) buildTrialNoticeText(productBeforeDiscount) else productBeforeDiscount
            }
        }
    }

    /**
     * Appends a trial notice after the price and applies the smaller dimension size to the notice
     * alone. For example, content of length 10 and notice of length 25 give a span from 10 to 35,
     * which covers the leading newline too.
     */
    private fun buildTrialNoticeText(content: String): SpannableString {
        val trialLabel = context.resources.getString(R.string.str_3_days_free_try)
        val cancelAnytime = context.resources.getString(R.string.str_subscribe_auto_renewable)
        // A language containing "zh" gets a full-width comma; others get a comma and a space.
        val suffix = if (ChannelInfo.getLanguage().contains("zh")) "，" else ", "
        val noticeText = "\n$trialLabel$suffix$cancelAnytime"

        val spannable = SpannableString(content + noticeText)
        val textSize = context.resources.getDimensionPixelSize(R.dimen.trial_notice_text_size)
        spannable.setSpan(
            AbsoluteSizeSpan(textSize),
            content.length,
            content.length + noticeText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannable
    }
}
