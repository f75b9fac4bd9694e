/*
 * Displays a gift-box subscription offer with yearly and weekly prices and a buy button. On
 * creation it connects to billing and queries subscription product details. If the dialog is still
 * showing, it fills the price labels and the discount percentage from those products. The buy
 * button only logs an event and calls purchaseCallback, so the purchase itself is left to whoever
 * sets that callback. Back presses and outside touches are ignored, so only the close button or
 * the owner's own calls can close it.
 */
package com.cydelor.home.main.giftbox

import android.app.Dialog
import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.core.text.BidiFormatter
import app.billing.BillingManager
import app.tracking2.EventTracker
import com.android.library.common.billinglib.BillingUtil
import com.android.library.common.billinglib.ProductInfo
import com.cydelor.base.AppPreferences
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.home.HomeStringRes
import com.cydelor.home.ThemeRes
import viewbinding.GiftBoxSubscribeDialogBinding
import toast.ToastUtil
import java.math.BigDecimal

/**
 * 礼包订阅
 */
class GiftBoxSubscribeDialog(context: Context) : Dialog(context, ThemeRes.dialogTheme) {

    companion object {
        /**
         * Product ids are matched against ProductInfo.productId; any other product in the result
         * is ignored.
         */
        private const val PRODUCT_YEAR = "1_year_sub"
        private const val PRODUCT_WEEK = "weekly_premium"
    }

    private val binding: GiftBoxSubscribeDialogBinding = GiftBoxSubscribeDialogBinding.inflate(layoutInflater)
    var purchaseCallback: (() -> Unit)? = null

    init {
        this.setContentView(binding.root)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.cancelClick.setOnClickListener(::onCloseClick)
        binding.btnBuy.setOnClickListener(::onPurchaseClick)
        requestProducts()
    }

    override fun show() {
        super.show()
        // Flags are set after super.show() so they apply to the shown window. Sticky immersive
        // mode hides the status and navigation bars and lets them come back only briefly on a
        // swipe.
        if (window != null) {
            window!!.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
            val uiOptions: Int = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏导航栏
                )
            window!!.decorView.systemUiVisibility = uiOptions
        }
        // report
        EventTracker.logEvent("purchase_gift_show")
    }

    private fun requestProducts() {
        BillingManager.getInstance().connect(BillingBlockKey.KEY_SUBSCRIBE, context,
            {
                // The product query runs only after a successful connection. The second lambda,
                // for failure, does nothing, so the prices stay as laid out.
                BillingManager.getInstance().querySubsProductDetails(BillingBlockKey.KEY_SUBSCRIBE) { productList: List<ProductInfo>? ->
                    if (isShowing) { // 更新产品价格
                        updateProductPrice(productList)
                    }
                }
            },
            {

            })
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onPurchaseClick(view: View) {
        // report
        EventTracker.logEvent("purchase_gift_click");
        // With a null callback the click only logs the event.
        purchaseCallback?.invoke()
    }

    // region 更新价格标签

    private fun updateProductPrice(priceObjects: List<ProductInfo>?) {
        Log.d("ProductPrice","updateProductPrice:" + priceObjects)
        // A null or empty list shows a toast and leaves the labels and the discount unchanged.
        if (priceObjects == null || priceObjects.isEmpty()) {
            if (isShowing) {
                ToastUtil.show(
                    context,
                    HomeStringRes.str_product_info_empty
                )
            }
            return
        }
        var weekPrice: Double = 0.0
        var yearPrice: Double = 0.0
        for (productInfo in priceObjects) {
            if (PRODUCT_YEAR == productInfo.productId) {
                // Prices stay in micros here; the discount is a ratio, so the unit cancels out.
                yearPrice = productInfo.priceAmountMicros.toDouble()
            }
            if (PRODUCT_WEEK == productInfo.productId) {
                weekPrice = productInfo.priceAmountMicros.toDouble()
            }

            // Price labels and the discount are written only when this preference equals 2;
            // otherwise the prices are read but nothing is shown.
            if(AppPreferences.getWeekAndMonthSubscribeClose()==2){
                updatePriceText(productInfo)
            }

        }
        if(AppPreferences.getWeekAndMonthSubscribeClose() ==2){
            var discount: Double = 0.0
            // With no weekly product found, the discount stays 0.
            if (weekPrice > 0) {
                // The discount is the saving of the yearly price over 52 weekly payments. For
                // example, week 4.99 and year 99.99 give (259.48 − 99.99) / 259.48 × 100 ≈ 61.46,
                // shown as 61 because toInt truncates.
                discount =  (weekPrice * 52 - yearPrice) / (weekPrice * 52) * 100 // 折扣百分比
            }
            binding.discountTv.text = discount.toInt().toString()
        }
    }

    private fun updatePriceText(productInfo: ProductInfo) {
        val currency = productInfo.priceCurrencyCode;
        val format = BidiFormatter.getInstance()
        val productId = productInfo.productId
        // Micros are divided by one million and rounded half up to two places, e.g. 99990000
        // becomes 99.99.
        val price =
            BigDecimal((productInfo.priceAmountMicros.toFloat() / 1000000f).toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP)
        val rawPrice = price.toString()
        // BidiFormatter wraps the number so it keeps its direction next to right-to-left text.
        val formatPrice: String = format.unicodeWrap(rawPrice)
        if (PRODUCT_YEAR == productId) {
            var s = context.resources.getString(HomeStringRes.str_giftbox_yearly_price)
            val yearPrice = java.lang.String.format(s, BillingUtil.getSymbol(currency) + formatPrice)
            binding.subTotalPriceYearTv.text = yearPrice
            // The yearly price spread over 52 weeks, e.g. 99.99 / 52 ≈ 1.9229, shown as 1.92.
            val yearToWeekPrice = productInfo.priceAmountMicros.toFloat() / 1000000f / 52
            val yearToWeekFormattedPrice =
                BigDecimal(yearToWeekPrice.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

            s = context.resources.getString(HomeStringRes.str_just_weekly_price)
            val description = java.lang.String.format(
                s,
                BillingUtil.getSymbol(currency) + yearToWeekFormattedPrice
            )
            binding.yearPrice.text = description
        } else if (PRODUCT_WEEK == productId) {
            val s = context.resources.getString(HomeStringRes.str_weekly_price)
            val weekPrice = java.lang.String.format(s, BillingUtil.getSymbol(currency) + formatPrice)
            binding.subTotalPriceWeekTv.text = (weekPrice)
            // Adds the strike-through flag to the weekly price while keeping the paint's existing
            // flags.
            binding.subTotalPriceWeekTv.paint.flags = binding.subTotalPriceWeekTv.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    // endregion
}
