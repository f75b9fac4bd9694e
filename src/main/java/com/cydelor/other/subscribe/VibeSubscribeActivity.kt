/*
 * Shows a subscription pricing screen. On create it inflates one of two content stubs, starts a
 * guide video through the view model, picks a default plan and asks the billing manager for
 * product details, then writes the prices into the plan views. The mutable selectedSku holds the
 * chosen product: layout setup and plan clicks write it, and clickSubscribe passes it to the
 * purchase and to the tracked events. The guidance value from AppPreferences (0, 1 or 2) decides
 * which layout, which product IDs and which price formatting apply. Billing callbacks registered
 * under KEY_SUBSCRIBE are removed in finish, and navigateBack uses openFrom to choose where the
 * screen goes next.
 */
package com.cydelor.other.subscribe

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.Billing
import com.android.library.common.billinglib.BillingUtil
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.cydelor.base.AppPreferences
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ChannelInfo
import com.cydelor.base.Environment2
import com.cydelor.base.ArouterHolder
import com.cydelor.base.WatermarkManager
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.dialog.MainPageDialogManager
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.base.utils.ViewUtils
import com.cydelor.base.view.ErrorDialog
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.DeviceIdUtil
import app.billing.BillingManager
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import com.cydelor.common.utils.NetworkUtil
import toast.ToastUtil
import res.R
import kotlinx.coroutines.launch
import java.math.BigDecimal
import java.util.Locale

/**
 * Vibe 定价页
 *
 */
class VibeSubscribeActivity : BaseEditActivity(), View.OnClickListener, BlockKeyProvider {
    /**
     * Only filled and made visible when the guidance value is 2; the percentage comes from the
     * discount step at the end of updateProductPrice.
     */
    private val tvDiscountOff by lazy { findViewById<TextView>(R.id.tv_discount_off) }
    /**
     * Gets its player from the view model's face task in initVideoView, and the preview image
     * below is hidden once videoReady emits true.
     */
    private val mVideoView by lazy { findViewById<PlayerView>(R.id.video_view) }          // 视频播放器
    private val mVideoViewPreview by lazy { findViewById<ImageView>(R.id.iv_video_preview) }          // 视频预览图
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_close) }
    private val ivCloseT1 by lazy { findViewById<ImageView>(R.id.iv_close_t1) }
    /**
     * Resolved through layoutId, so the stub found here depends on the guidance value and the
     * yearly trial flag. A ViewStub can be inflated only once; both setup methods call inflate,
     * and initViews runs at most one of them.
     */
    private val contentViewStub by lazy { findViewById<ViewStub>(layoutId) }  // 内容区域
    private val layoutOneMonth by lazy { findViewById<ConstraintLayout>(R.id.layout_one_month) }
    private val tvOneMonthPrice by lazy { findViewById<TextView>(R.id.tv_one_month_price) }
    private val layoutOneYear by lazy { findViewById<ConstraintLayout>(R.id.layout_one_year) }
    private val tvOneYearPrice by lazy { findViewById<TextView>(R.id.tv_one_year_price) }

    /**
     * These five views are written only by bindYearlyPrice, which hides the plain price labels and
     * shows these in their place.
     */
    private val tvFirstPricePeriod by lazy { findViewById<TextView>(R.id.tv_first_price_period) }
    private val tvFirstPrice by lazy { findViewById<TextView>(R.id.tv_first_price) }
    private val tvSecondPricePeriod by lazy { findViewById<TextView>(R.id.tv_second_price_period) }
    private val tvSecondPrice by lazy { findViewById<TextView>(R.id.tv_second_price) }
    private val tvSecondPricePer by lazy { findViewById<TextView>(R.id.tv_second_price_per) }

    private val tvOneYearTips by lazy { findViewById<TextView>(R.id.tv_one_year_tips) }
    private val layoutSubscribe by lazy { findViewById<ConstraintLayout>(R.id.layout_subscribe) } // 订阅按钮
    private val tvSubscribeFreeTrial by lazy { findViewById<TextView>(R.id.tv_subscribe_free_trial) }
    private val tvRecommended by lazy { findViewById<TextView>(R.id.tv_recommended) } // 推荐
    private val lottieConfirm by lazy { findViewById<LottieAnimationView>(R.id.lottie_confirm) }
    /**
     * The channel ID is upper-cased with the default locale before the comparison, so "in" and
     * "IN" both select the separate asset folder; every other channel uses the default video.
     */
    private val videoPath by lazy {
        if ("IN" == AppPreferences.getChannelId(this).uppercase(Locale.getDefault())) {
            "asset:///subscribe/in/subscribe_guide.mp4"
        } else {
            "asset:///subscribe/subscribe_guide.mp4"
        }

    } // 视频路径

    private val videoThumbPath by lazy {
        if ("IN" == AppPreferences.getChannelId(this).uppercase(Locale.getDefault())) {
            "file:///android_asset/subscribe/in/subscribe_video_cover3.webp"
        } else {
            "file:///android_asset/subscribe/subscribe_video_cover3.webp"
        }
    }  // 视频的预览图

    /**
     * Created on first use in showProductErrorDialog and reused afterwards; while it is showing,
     * onClick ignores plan switches.
     */
    private var dialog: ErrorDialog? = null

    private val viewModel by viewModels<VibeSubscribeViewModel>()

    /**
     * The trial stub is used only when the guidance value is 1 and the IAP switch is 2. For
     * example, switch 2 with guidance 2 still inflates view_stub_content.
     */
    private val layoutId by lazy {
        if (AppPreferences.shouldShowGuidanceItemHome() == 1 && isYearlyFreeTrial) {
            R.id.view_stub_content_trial
        } else {
            R.id.view_stub_content
        }
    }

    /**
     * initViews overwrites this for guidance values 0, 1 and 2; for any other value it keeps
     * "vip_lifetime" until the user picks a plan.
     */
    private var selectedSku: String = "vip_lifetime" // 当前选中的 sku, 支付时使用这个字段

    private var openFrom: String = ""

    /**
     * Both flags read one integer with default 0, so at most one of them is true: 2 sets the
     * yearly trial flag and 3 sets the weekly one.
     */
    private val isYearlyFreeTrial by lazy { AppPreferences.getIapSwitch(0) == 2 }
    private val isWeeklyFreeTrial by lazy { AppPreferences.getIapSwitch(0) == 3 }

    /**
     * In the four regions checked here, the short plan is a weekly product, and its trial variant
     * is used when the weekly trial flag is set; every other region gets monthly_premium.
     */
    private val monthSku: String by lazy {
        when {
            Environment2.isRegionA() || Environment2.isRegionB() || Environment2.isRegionC() || Environment2.isRegionD() -> {
                if (isWeeklyFreeTrial) {
                    "weekly_subscribe_a"
                } else {
                    "weekly_premium"
                }
            }

            else -> "monthly_premium"
        }
    }
    // vip产品ID
    private val weeklySku = "weekly_premium"
    private val monthlySku = "monthly_premium"
    /**
     * With the yearly trial flag set, the long plan is the "vip_lifetime" product; otherwise it is
     * "1_year_sub".
     */
    private val yearlySku: String by lazy {
        if (isYearlyFreeTrial) "vip_lifetime" else "1_year_sub"
    }

    companion object {

    }

    /**
     * setContentView must come before initViews, because every lazy view lookup above needs the
     * layout. openFrom must be read before resolvePageName is used for the show event.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vibe_subscribe)
        openFrom = intent.getStringExtra("open_from") ?: ""
        initViews()
        // 定价页面show
        val pageName = resolvePageName()
        EventTracker.logEventWithParam("purchase_all_show", "page", pageName)

        requestProductInfo()
        // The device ID is pushed to billing and Firebase here only below API 26 and only when
        // phone-state permission is already held; a later grant is handled in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < 26 && DeviceIdUtil.hasPhoneStatePermission(this@VibeSubscribeActivity)) {
            setFirebaseUserId()
        }
    }

    /**
     * The confirm animation and the view model's playback follow the activity lifecycle: they
     * resume here and pause in onPause.
     */
    override fun onResume() {
        super.onResume()
        lottieConfirm.resumeAnimation()
        viewModel.resume()
    }

    override fun getKey(): String {
        return "/other/subscribe"
    }

    override fun onPause() {
        super.onPause()
        lottieConfirm.pauseAnimation()
        viewModel.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    /**
     * Every exit path runs through here, including the else branch of navigateBack. The purchase
     * and query callbacks registered under KEY_SUBSCRIBE are removed after the activity finishes.
     */
    override fun finish() {
        super.finish()
        BillingManager.getInstance().removeCallbacks(BillingBlockKey.KEY_SUBSCRIBE)
    }

    /**
     * A missing extra falls back to "main" here, but to an empty string in onCreate. The
     * activity's intent property is not replaced, so the splash branch of navigateBack still
     * forwards the original extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        openFrom = intent?.getStringExtra("open_from") ?: "main"
    }

    /**
     * Back is sent through navigateBack instead of the default, so the splash and aichat openers
     * go on to their next screen rather than just closing.
     */
    override fun onBackPressed() {
        navigateBack()
    }

    /**
     * ClickUtils.canClick drops rapid repeat taps. Plan switches are also ignored while the
     * product error dialog is up.
     */
    override fun onClick(v: View) {
        if (!ClickUtils.canClick()) {
            return
        }
        when (v.id) {
            R.id.iv_close,
            R.id.iv_close_t1 -> navigateBack()
            R.id.tv_privacy -> {
                val url = getString(R.string.str_privacy_policy)
                openWebPage(url, "https://app.example/aboutus/src/policy.html")
            }

            R.id.layout_one_month, R.id.tv_one_month_price -> {
                if (dialog?.isShowing == true) return
                selectMonthPlan()
            }

            R.id.layout_one_year -> {
                if (dialog?.isShowing == true) return
                selectYearlyPlan()
            }

            R.id.layout_subscribe -> {
                clickSubscribe()
            }

            R.id.tv_terms -> {
                val url = getString(R.string.str_term_of_us)
                openWebPage(url, "https://app.example/aboutus/src/service.html")
            }

            R.id.tv_restore -> {
                restore()
            }
        }
    }

    /**
     * With guidance 1 the short plan is monthSku (weekly or monthly by region); every other value
     * uses weeklySku. The selected price is bold except in region D.
     */
    private fun selectMonthPlan() {
        selectedSku = when (AppPreferences.shouldShowGuidanceItemHome()) {
            0 -> weeklySku
            1 -> monthSku
            2 -> weeklySku
            else -> weeklySku
        }

        layoutOneMonth.isSelected = true
        layoutOneYear.isSelected = false
        tvOneMonthPrice.typeface = if (Environment2.isRegionD()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        tvOneYearPrice.typeface = Typeface.DEFAULT
        tvRecommended.visibility = View.INVISIBLE
    }

    /**
     * Guidance 0 maps to monthlySku, because the single-trial layout labels the second card as
     * monthly. This method shows the recommended badge only for guidance 1 with a yearly trial,
     * and it never hides the badge.
     */
    private fun selectYearlyPlan() {
        selectedSku = when (AppPreferences.shouldShowGuidanceItemHome()) {
            0 -> monthlySku
            1 -> yearlySku
            2 -> yearlySku
            else -> yearlySku
        }

        layoutOneMonth.isSelected = false
        layoutOneYear.isSelected = true
        tvSubscribeFreeTrial.visibility = View.VISIBLE

        if (isYearlyFreeTrial) {
            if (AppPreferences.shouldShowGuidanceItemHome() == 1) {
                tvRecommended.visibility = View.VISIBLE
            }

        }
        tvOneMonthPrice.typeface = Typeface.DEFAULT
        tvOneYearPrice.typeface = if (Environment2.isRegionD()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
    }

    /**
     * The network check runs first so no purchase starts offline. The callback reads selectedSku
     * when it runs, not when the purchase starts. It acts only on a PURCHASED purchase; a null,
     * pending or failed result does nothing here.
     */
    private fun clickSubscribe() {
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.show(applicationContext, R.string.str_network_error)
            return
        }
        BillingManager.getInstance().purchaseProduct(
            BillingBlockKey.KEY_SUBSCRIBE, selectedSku, this@VibeSubscribeActivity
        ) { billingResult: BillingResult?, purchase: Purchase? ->
            if (purchase != null && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                PaidUserManager.setPaidUser(true)
                // For the two watermark openers, the watermark flag is set to false after a
                // successful purchase.
                if (openFrom == "AIfaceWatermark" || openFrom == "watermark_delete") {
                    WatermarkManager.getInstance().setRemoveWatermark(AppContext.get(), false)
                }
                EventTracker.logEvent("gx_in_purchase")
                // 定价页面的内购结果
                EventTracker.logEventWithParams(
                    "purchase_all_click_success",
                    mapOf("page" to resolvePageName(), "product" to selectedSku)
                )
                // These values are handed to BillingManager as extra event parameters for its own
                // tracking.
                val bundle = Bundle().apply {
                    putString("from", openFrom)
                    putString("type", selectedSku) // 产品类型
                    putString("source", resolvePageName())
                    putString("product_id", selectedSku)
                }
                BillingManager.getInstance().setEventExtraParam(bundle)


                trackPurchaseSuccess()
                navigateBack()
            }
        }


        // The click event is logged right after the purchase request is issued, before any result
        // arrives.
        EventTracker.logEventWithParams("purchase_all_click", mapOf("page" to resolvePageName(), "product" to selectedSku))

    }

    /**
     * The video is set up first. The guidance value then picks the layout and the default plan:
     * each setup method writes selectedSku, and the select call that follows overwrites it. For
     * example, with guidance 1 and a weekly trial in the four regions, it ends as
     * "weekly_subscribe_a". Any other guidance value inflates nothing.
     */
    private fun initViews() {
        initVideoView()
        when (AppPreferences.shouldShowGuidanceItemHome()) {
            0 -> {
                setupSingleTrialLayout()
                selectYearlyPlan()
            }

            1 -> {
                setupMainLayout()
                if (isWeeklyFreeTrial) {
                    selectMonthPlan()
                } else {
                    selectYearlyPlan()
                }
            }

            2 -> {
                setupMainLayout()
                selectYearlyPlan()
            }

            else -> {}
        }
        // The price label gets its own listener, so a tap on it reaches the same branch as a tap
        // on its card.
        findViewById<View>(R.id.tv_one_month_price).setOnClickListener(this)
        ivClose.setOnClickListener(this)
        ViewUtils.setAlpha(ivClose, 1.0f)
        ViewUtils.setAlpha(ivCloseT1, 1.0f)
        ivCloseT1.setOnClickListener(this)
        layoutOneMonth.setOnClickListener(this)
        layoutOneYear.setOnClickListener(this)
        layoutSubscribe.setOnClickListener(this)
        findViewById<View>(R.id.tv_restore).setOnClickListener(this)
        findViewById<View>(R.id.tv_terms).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy).setOnClickListener(this)
        MainPageDialogManager.getInstance().show(this@VibeSubscribeActivity, null)

    }

    /**
     * Sets monthSku first, but the selectYearlyPlan call in initViews then replaces it with
     * monthlySku. The two cards are relabelled as weekly and monthly.
     */
    private fun setupSingleTrialLayout() {
        selectedSku = monthSku

        contentViewStub.inflate()

        ivCloseT1.visibility = View.GONE
        ivClose.visibility = View.VISIBLE
        tvRecommended.visibility = View.INVISIBLE

        tvOneMonthPrice.text = getString(R.string.str_plan_weekly)
        tvOneYearPrice.text = getString(R.string.str_plan_monthly)
        tvOneYearTips.text = getString(R.string.str_plan_tips)


    }

    /**
     * The close button variant and the recommended badge follow the yearly trial flag. The plan
     * description text is set only when neither trial flag is on.
     */
    private fun setupMainLayout() {
        selectedSku = yearlySku
        contentViewStub.inflate()
        if (isYearlyFreeTrial) {
            ivCloseT1.visibility = View.VISIBLE
            ivClose.visibility = View.GONE
            tvRecommended.visibility = View.VISIBLE
        } else {
            ivCloseT1.visibility = View.GONE
            ivClose.visibility = View.VISIBLE
            tvRecommended.visibility = View.INVISIBLE
        }
        tvOneMonthPrice.text = getString(if (Environment2.isRegionA() || Environment2.isRegionB() || Environment2.isRegionC() || Environment2.isRegionD()) R.string.str_plan_weekly else R.string.str_plan_monthly)
        tvOneYearPrice.text = getString(R.string.str_plan_yearly)
        tvOneYearTips.text = getString(R.string.str_plan_tips)
        if (!isWeeklyFreeTrial && !isYearlyFreeTrial) {
            (findViewById<TextView>(R.id.tv_plan_desc)).text = getString(R.string.str_plan_desc)
        }

    }

    /**
     * The preview image loads from the asset path while the video prepares. prepare must run
     * before getFaceTask is read; if that task is null, the player view gets no player. The
     * preview stays visible until videoReady reports true.
     */
    private fun initVideoView() {
        // 播放器和预览图处理
        Glide.with(this)
            .load(videoThumbPath)
            .into(mVideoViewPreview)
        viewModel.prepare()
        mVideoView.player = viewModel.getFaceTask()?.getPlayer()
        viewModel.loadVideo(videoPath, isRepeat = false)

        viewModel.videoReady.observe(this) {
            if (it) {
                mVideoViewPreview.visibility = View.GONE
            }
        }

    }

    /**
     * 更新订阅的价格等信息
     */
    private fun updateProductPrice(productInfos: List<ProductInfo>?) {
        // A null or empty list logs a price error event and shows the toast and error dialog,
        // unless the activity is already destroyed. Otherwise each product is bound according to
        // the guidance value read on every pass.
        Log.d("ProductPrice", "updateProductPrice:$productInfos")
        if (productInfos.isNullOrEmpty()) {
            if (!isActivityDestroyed()) {
                EventTracker.logEvent("IAP_price_error")
                runOnUiThread { showPriceErrorToast() }
            }
            return
        }
        var weekPrice = 0.0
        var yearPrice = 0.0
        val bidiFormatter = BidiFormatter.getInstance()
        for (productInfo in productInfos) {
            if (AppPreferences.shouldShowGuidanceItemHome() == 0) {
                bindMonthlyPrice(productInfo)
            } else if (AppPreferences.shouldShowGuidanceItemHome() == 2) {
                // Raw micro amounts are kept only for the guidance-2 discount computed after the
                // loop.
                if (productInfo.productId == yearlySku) {
                    yearPrice = productInfo.priceAmountMicros.toDouble()
                }
                if (productInfo.productId == weeklySku) {
                    weekPrice = productInfo.priceAmountMicros.toDouble()
                }
                bindYearlyPrice(productInfo)
            } else {
                val productId = productInfo.productId
                // BidiFormatter wraps the store's formatted price so that in right-to-left locales
                // the currency and digits keep their order inside the template.
                val priceStr = bidiFormatter.unicodeWrap(productInfo.price)
                if (productId == monthSku) {
                    val textTemplate = resources.getString(
                        if (Environment2.isRegionA() || Environment2.isRegionB() || Environment2.isRegionC() || Environment2.isRegionD()) R.string.str_price_per_week else R.string.str_price_per_month
                    )
                    val itemTitle = String.format(textTemplate, priceStr)
                    val content = if (Environment2.isRegionA() || Environment2.isRegionB() || Environment2.isRegionC() || Environment2.isRegionD()) {
                        if (isWeeklyFreeTrial) appendTrialNotice(itemTitle) else itemTitle
                    } else {
                        itemTitle
                    }
                    tvOneMonthPrice.text = content
                } else if (productId == yearlySku) {
                    val textTemplate = resources.getString(R.string.str_price_per_year)
                    val itemTitle = java.lang.String.format(textTemplate, priceStr)
                    val content =
                        if (isYearlyFreeTrial) appendTrialNotice(itemTitle) else itemTitle
                    tvOneYearPrice.text = content
                }
            }
        }
        // Trace of the discount: weekly 2,000,000 micros and yearly 52,000,000 give 2,000,000×52 =
        // 104,000,000, and (104M − 52M) / 104M × 100 = 50. toInt truncates fractions. With no
        // weekly product the result is 0; with no yearly product it is 100.
        if (AppPreferences.shouldShowGuidanceItemHome() == 2) {
            val i = 52
            val discount =
                if (weekPrice > 0) (((weekPrice * i) - yearPrice) / (weekPrice * i) * 100).toInt() else 0
            // 设置折扣的文案
            val textTemplate = resources.getString(R.string.str_discount_off)
            // The UI configuration locale is used so the digits of the percentage follow the
            // display language.
            val content = String.format(resources.configuration.locale, textTemplate, discount)
            tvDiscountOff.text = content
            tvDiscountOff.visibility = View.VISIBLE
        }
    }

    /**
     * Called for every product when guidance is 2, so the visibility changes are repeated on each
     * call. Micros are divided by 1,000,000 and rounded half-up to two decimals; for example,
     * 29,990,000 gives "29.99". The currency symbol from BillingUtil is prefixed.
     */
    private fun bindYearlyPrice(productInfo: ProductInfo) {
        tvOneYearPrice.visibility = View.GONE
        tvOneMonthPrice.visibility = View.GONE
        tvOneYearTips.visibility = View.GONE
        tvSecondPricePeriod.visibility = View.VISIBLE
        tvSecondPricePer.visibility = View.VISIBLE
        tvSecondPrice.visibility = View.VISIBLE
        tvFirstPricePeriod.visibility = View.VISIBLE
        tvFirstPrice.visibility = View.VISIBLE
        val currencyCode = productInfo.priceCurrencyCode
        val bidiFormatter = BidiFormatter.getInstance()
        val productId = productInfo.productId
        //年价格
        val price = productInfo.priceAmountMicros / 1000000f
        val s = BigDecimal(price.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()

        val priceStr = bidiFormatter.unicodeWrap(s)
        if (productId == yearlySku) {
            val textTemplate = resources.getString(R.string.str_yearly_price)
            // 描述文字
            val itemTitle = String.format(textTemplate, BillingUtil.getSymbol(currencyCode) + priceStr)
            // 周价格
            val priceMonth = (productInfo.priceAmountMicros / 1000000f) / 52
            val s2 = BigDecimal(priceMonth.toDouble()).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
            tvSecondPricePer.text = itemTitle
            tvSecondPrice.text = String.format(resources.getString(R.string.str_weekly_price), BillingUtil.getSymbol(currencyCode) + s2)
        } else if (productId == weeklySku) {
            val textTemplate = resources.getString(R.string.str_weekly_price)
            val itemTitle = String.format(textTemplate, BillingUtil.getSymbol(currencyCode) + priceStr)
            tvFirstPrice.text = itemTitle
        }
    }

    /**
     * In the guidance-0 layout the first card is weekly and the second is monthly, so the monthly
     * price goes into the year-named label.
     */
    private fun bindMonthlyPrice(productInfo: ProductInfo) {
        val bidiFormatter = BidiFormatter.getInstance()
        val productId = productInfo.productId
        val priceStr = bidiFormatter.unicodeWrap(productInfo.price)
        if (productId == monthlySku) {
            val textTemplate = resources.getString(R.string.str_price_per_month)
            val itemTitle = String.format(textTemplate, priceStr)
            tvOneYearPrice.text  = itemTitle
        } else if (productId == weeklySku) {
            val textTemplate = resources.getString(R.string.str_price_per_week)
            val itemTitle = String.format(textTemplate, priceStr)
            tvOneMonthPrice.text = itemTitle
        }
    }

    /**
     * Opens the in-app web route, passing the title as "text" and the address as "http".
     */
    private fun openWebPage(title: String?, url: String?) {
        ArouterHolder.getInstance().build("/other/web")
            .withString("text", title)
            .withString("http", url)
            .navigate(this)
    }

    /**
     * 连接内购成功后查询商品信息
     */
    private fun requestProductInfo() {
        // connect takes a success lambda and a failure lambda. On success, the product query
        // result is applied inside lifecycleScope, on the main thread. On failure, the error is
        // shown on the UI thread unless the activity is destroyed. The dialog's retry button calls
        // this again.
        val blockKey = BillingBlockKey.KEY_SUBSCRIBE
        BillingManager.getInstance().connect(
            blockKey, applicationContext, {
                BillingManager.getInstance().querySubsProductDetails(BillingBlockKey.KEY_SUBSCRIBE) {
                    lifecycleScope.launch {
                        updateProductPrice(it)
                    }
                }
            }
        ) {
            if (!isActivityDestroyed()) {
                Log.d("ProductPrice", "updateProductPrice:query  Failed")
                runOnUiThread { showPriceErrorToast() }
            }
        }


    }

    private fun showPriceErrorToast() {
        ToastUtil.show(applicationContext, R.string.str_network_error)
        showProductErrorDialog()
    }

    /**
     * The dialog is built once with fixed dimensions and cannot be dismissed by touching outside
     * it. If it is already showing it is dismissed and shown again. Nothing is shown once the
     * activity is finishing or destroyed.
     */
    private fun showProductErrorDialog() {
        if (dialog == null) {
            dialog = ErrorDialog(
                this,
                resources.getDimension(R.dimen.dialog_error_width).toInt(),
                resources.getDimension(R.dimen.dialog_error_height).toInt()
            ).apply {
                setContentView(R.layout.dialog_product_error)
                setCanceledOnTouchOutside(false)
                val tvContent = findViewById<TextView>(R.id.tv_sub_title)
                tvContent.textSize = 16f
                val tvSkip = findViewById<TextView>(R.id.tv_dialog_skip)
                val tvRetry = findViewById<TextView>(R.id.tv_dialog_retry)

                // Skip and the dialog's close listener both leave the screen; retry keeps the
                // screen open and queries the products again.
                tvSkip.setOnClickListener { onDialogSkipClicked(it) }
                tvRetry.setOnClickListener { onDialogRetryClicked(it) }
                setOnCloseListener { onErrorDialogDismiss() }
            }

        }
        if (!isFinishing && !isDestroyed) {
            if ((dialog?.isShowing) == true) {
                dialog?.dismiss()
            }
            dialog?.show()
        }
    }

    private fun onErrorDialogDismiss() {
        dismissProductDialog()
        navigateBack()
    }

    private fun onDialogRetryClicked(view: View?) {
        dismissProductDialog()
        requestProductInfo()
    }

    private fun onDialogSkipClicked(view: View?) {
        dismissProductDialog()
        navigateBack()
    }

    /**
     * A null result is treated as an empty list. Only PURCHASED records count. Trace for region E
     * with a single "remove_watermark" record: isRemoveWatermark becomes true and isPurchased
     * stays false, so the watermark flag is set to false, the paid flag is set to false, and the
     * success toast is shown before leaving.
     */
    private fun restore() {
        BillingManager.getInstance()
            .queryPurchasedSubs(BillingBlockKey.KEY_SUBSCRIBE) { purchaseInfoList: List<PurchaseInfo>? ->
                val records = purchaseInfoList ?: ArrayList()
                lifecycleScope.launch {
                    var isPurchased = false
                    var isRemoveWatermark = false
                    if (records.isNotEmpty()) {
                        for (recordInfo in records) {
                            if ((recordInfo.purchase?.let {
                                    it.purchaseState == Purchase.PurchaseState.PURCHASED
                                } ?: false)
                            ) {
                                // E 地区需要区分: 是去水印还是购买的其他
                                if (Environment2.isRegionE()) {
                                    if (recordInfo.productId == "remove_watermark_year"
                                        || recordInfo.productId == "remove_watermark"
                                    ) {
                                        isRemoveWatermark = true
                                    } else {
                                        isPurchased = true
                                    }
                                } else {
                                    isPurchased = true
                                }
                            }
                        }
                    }
                    if (isRemoveWatermark) {
                        WatermarkManager.getInstance().setRemoveWatermark(AppContext.get(), isPurchased)
                    }
                    // The paid flag is overwritten on every restore, so an empty result sets it to
                    // false.
                    PaidUserManager.setPaidUser(isPurchased)
                    // 没有任何内购记录
                    if (!isPurchased && !isRemoveWatermark) {
                        ToastUtil.show(applicationContext, getString(R.string.str_restore_empty))
                    } else {
                        ToastUtil.show(applicationContext, getString(R.string.str_restore_success))
                        navigateBack()
                    }
                }
            }
    }

    private fun dismissProductDialog() {
        dialog?.dismiss()
    }

    /**
     * A "splash" opener goes to the home route with the original extras, and "aichat" goes to the
     * chat home; both pass true to the router. Any other opener, including an empty one, just
     * finishes.
     */
    fun navigateBack() {
        when (openFrom) {
            "splash" -> {
                EventTracker.logEvent("Subscribe_activity_jump")
                ArouterHolder.getInstance().build("/home/main")
                    .with(this@VibeSubscribeActivity.intent.extras).navigate(this@VibeSubscribeActivity, true)
            }

            "aichat" -> {
                ArouterHolder.getInstance().build("/chat/chathome")
                    .navigate(this@VibeSubscribeActivity, true)
            }

            else -> {
                finish()
            }
        }
    }

    /**
     * Appends a new line, the trial text, a separator and the auto-renew text. The separator is a
     * full-width comma when the language contains "zh". An absolute size span covers only the
     * appended part; for example, with content "X" it spans from index 1 to the end.
     */
    private fun appendTrialNotice(content: String): SpannableString {
        val praiseHead = getString(R.string.str_3_days_free_try)
        val praiseTail = getString(R.string.subscribe_auto_renewable)
        val praiseFirst =
            if (ChannelInfo.getLanguage().contains("zh")) "，" else ", "

        val praiseContent = "\n$praiseHead$praiseFirst$praiseTail"
        val string = content + praiseContent
        val spannableString = SpannableString(string)
        // The size comes from a dimension resource in pixels, and AbsoluteSizeSpan treats it as
        // pixels.
        val imgBaseline = resources.getDimensionPixelSize(R.dimen.trial_notice_text_size)
        spannableString.setSpan(
            AbsoluteSizeSpan(imgBaseline),
            content.length,
            content.length + praiseContent.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        return spannableString
    }

    /**
     * Only the "result_popup" and "secpage_vip_template" openers produce this event; any other
     * opener returns without logging.
     */
    private fun trackPurchaseSuccess() {
        var option = ""
        if (TextUtils.equals(openFrom, "result_popup")) {
            option = "result"

        } else if (TextUtils.equals(openFrom, "secpage_vip_template")) {
            option = "secpage"
        }
        if (TextUtils.isEmpty(option)) {
            return
        }
        EventTracker.logEventWithParams("purchase_vip_template_success", mapOf("from" to option)
        )
    }

    /**
     * Maps openers to tracking page names; an unknown or empty openFrom is passed through
     * unchanged.
     */
    private fun resolvePageName(): String {
        return when (openFrom) {
            "watermark_delete" -> "watermark"
            "secpage_vip_template" -> "secpage_vip_template"
            "AIfaceWatermark" -> "watermark"
            "result_popup" -> "secpage_vip_template"
            "splash" -> "welcome"
            "aichat" -> "aichat"
            "banner" -> "setting"
            "AIface_Loading" -> "AIface_Loading"
            "preview" -> "secpage_icon"
            "main" -> "secpage_banner"
            "clean" -> "clean"
            "save" -> "save"
            else -> openFrom
        }
    }

    /**
     * The billing library gets the device ID outside the try block; failures in the two Firebase
     * calls are caught and ignored.
     */
    private fun setFirebaseUserId() {
        Billing.getInstance().setFirebaseId(DeviceIdUtil.getDeviceId(this))
        try {
            FirebaseCrashlytics.getInstance().setUserId(DeviceIdUtil.getDeviceId(this))
            FirebaseAnalytics.getInstance(this).setUserId(DeviceIdUtil.getDeviceId(this))
        } catch (e: Exception) {

        }
    }

    /**
     * Acts only on request code 10, and only when the result array is non-empty and every
     * permission was granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 10) { // 请求权限
            if (grantResults.isNotEmpty()) {
                if (grantResults.all { PackageManager.PERMISSION_GRANTED == it }) {
                    // 所有权限均已授权
                    setFirebaseUserId()
                }
            }
        }
    }
}
