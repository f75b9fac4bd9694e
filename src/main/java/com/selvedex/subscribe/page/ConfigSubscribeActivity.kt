/*
 * A subscription paywall screen that shows up to two subscription options read from a
 * SubscribeData intent extra, plays an optional promo video, fills in live prices and starts
 * purchases or restores through BillingManager. onCreate logs the show event, then
 * loadSubscribeData fills skuList, defaultSkuId and secondSkuId, initViews binds views and writes
 * sku titles, and requestProductInfo connects to billing and formats prices into those titles.
 * selectedProduct holds the sku id of the chosen group and is what startPurchase buys. Billing
 * callbacks registered under KEY_SUBSCRIBE are removed in finish, and PlayerViewModel is only
 * touched when videoUrl is non-empty.
 */
package com.selvedex.subscribe.page

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.BidiFormatter
import androidx.lifecycle.lifecycleScope
import com.airbnb.lottie.LottieAnimationView
import com.android.billingclient.api.Purchase
import com.android.library.common.billinglib.ProductInfo
import com.android.library.common.billinglib.PurchaseInfo
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.ui.PlayerView
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ArouterHolder
import com.cydelor.base.Environment2
import com.cydelor.base.WatermarkManager
import com.cydelor.base.billing.BillingBlockKey
import com.cydelor.base.constance.Const
import com.cydelor.base.dialog.MainPageDialogManager
import com.cydelor.base.manager.PaidUserManager
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.view.ErrorDialog
import com.selvedex.subscribe.R
import com.selvedex.subscribe.data.Sku
import com.selvedex.subscribe.data.SubscribeData
import app.billing.BillingManager
import app.player2.PlayerViewModel
import app.tracking2.EventTracker
import com.cydelor.common.utils.ClickUtils
import toast.ToastUtil
import com.cydelor.common.utils.NetworkUtil
import kotlinx.coroutines.launch

class ConfigSubscribeActivity : BaseEditActivity(), View.OnClickListener{
    private lateinit var contentViewStub: ViewStub
    /**
     * Built once in showPriceErrorDialog and reused; while it is showing, onClick ignores group
     * selection.
     */
    private var priceErrorDialog: ErrorDialog? = null
    private var subscribeData: SubscribeData? = null
    /**
     * Index 0 feeds group one and defaultSkuId, index 1 feeds group two and secondSkuId; further
     * entries are ignored.
     */
    private var skuList: ArrayList<Sku>? = null

    private lateinit var layoutSubscribe: ConstraintLayout
    private lateinit var ivClose: ImageView
    private lateinit var videoView: PlayerView
    private lateinit var videoViewPreview: ImageView
    private lateinit var clGroupOne: ConstraintLayout
    private lateinit var tvTitleOne: TextView
    private lateinit var tvSubtitleOne: TextView
    private lateinit var clGroupTwo: ConstraintLayout
    private lateinit var tvTitleTwo: TextView
    private lateinit var tvSubtitleTwo: TextView
    private lateinit var lottieConfirm: LottieAnimationView

    private val viewModel: PlayerViewModel by viewModels()
    private var openFrom = ""
    /**
     * Sku id passed to purchaseProduct; initViews overwrites it with defaultSkuId, and
     * selectGroupOne or selectGroupTwo change it afterwards.
     */
    private var selectedProduct = "default"

    /**
     * An empty string means no video, and hasVideo gates every player call on it.
     */
    private var videoUrl = ""
    private var imageUrl = ""

    private var groupType = ""
    /**
     * Both ids stay empty when the sku list is missing or too short; updateProductPrices matches
     * billing product ids against them.
     */
    private var defaultSkuId = ""
    private var secondSkuId = ""
    /**
     * Order matters: initData must fill skuList and the sku ids before initViews reads them, and
     * requestProductInfo runs last because updateProductPrices formats prices into titles that
     * initViews has already set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_subscribe)
        openFrom = intent?.getStringExtra("open_from") ?: "main"
        EventTracker.logEventWithParam("purchase_all_show", "page", resolvePageSource())
        initData()
        initViews()
        requestProductInfo()
    }

    /**
     * Back goes through closePage so that finish, and with it the callback cleanup, runs the same
     * way as the close button.
     */
    override fun onBackPressed() {
        closePage()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    /**
     * The release is gated the same way as initPlayer in initVideoView, so the player is only
     * released when it was created.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (hasVideo()){
            viewModel.releasePlayer()
        }
    }

    /**
     * lottieConfirm is lateinit and bound in initViews, which onCreate runs before the first
     * onPause or onResume.
     */
    override fun onPause() {
        super.onPause()
        lottieConfirm.pauseAnimation()
        if (hasVideo()){
            viewModel.pausePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        lottieConfirm.resumeAnimation()
        if (hasVideo()){
            viewModel.resumePlayer()
        }
    }

    /**
     * Every closing path (back, close button, restore success, purchase success, skip in the price
     * dialog) ends here, so the KEY_SUBSCRIBE billing callbacks are unregistered whenever the page
     * closes.
     */
    override fun finish() {
        super.finish()
        BillingManager.getInstance().removeCallbacks(BillingBlockKey.KEY_SUBSCRIBE)
    }

    private fun initData() {
        loadSubscribeData()
    }

    /**
     * If the config extra is absent, subscribeData and skuList stay null, the URLs stay empty and
     * no sku ids are set.
     */
    private fun loadSubscribeData() {
        val resConfig = intent.getSerializableExtra("subscribe_page_config") as SubscribeData?
        subscribeData = resConfig
        groupType = intent.getStringExtra("subscribe_page_group_type") ?: ""
        resConfig?.let {
            skuList = it.subscribeSkuList
            videoUrl = it.videoUrl.toString()
            imageUrl = it.imageUrl.toString()
        }
        skuList?.let {
            if (it.isNotEmpty()){
                defaultSkuId = it[0].skuId.toString()
                // hasSecondSku dereferences skuList with !!, which is safe here only because this
                // runs inside the non-null let; with three skus, [0] and [1] are used and [2] is
                // ignored.
                if (hasSecondSku()){
                    secondSkuId = it[1].skuId.toString()
                }
            }
        }
        EventTracker.logEventWithParam("purchase_config_show", "group", groupType)
    }

    private fun initViews() {
        val statusView: View = findViewById(R.id.view_status_bar)
        // The status bar spacer is set to statusBarHeightNotch when no default height is recorded
        // or it differs from the recorded one.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT ) {
            val layoutParams = statusView.layoutParams
            layoutParams.height = statusBarHeightNotch
        }

        initVideoView()
        // Group one is preselected here; selectDefaultGroup at the end of initViews may switch to
        // group two.
        selectedProduct = defaultSkuId
        contentViewStub = findViewById(R.id.vs_sub_config_content)
        // Inflated before the lookups below so views coming from the stub's layout can be found.
        contentViewStub.inflate()

        clGroupOne = findViewById(R.id.cl_sub_config_group_one)
        tvTitleOne = findViewById(R.id.tv_sub_config_title_one)
        tvSubtitleOne = findViewById(R.id.tv_sub_config_subtitle_one)

        clGroupTwo = findViewById(R.id.cl_sub_config_group_two)
        tvTitleTwo = findViewById(R.id.tv_sub_config_title_two)
        tvSubtitleTwo = findViewById(R.id.tv_sub_config_subtitle_two)

        layoutSubscribe = findViewById(R.id.cl_sub_config_button)
        lottieConfirm = findViewById(R.id.lottie_sub_config_confirm)

        ivClose = findViewById(R.id.iv_subscribe_close)

        // The title text of group one is clickable on its own and is routed to the same branch as
        // the group one container.
        tvTitleOne.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        clGroupOne.setOnClickListener(this)
        clGroupTwo.setOnClickListener(this)
        layoutSubscribe.setOnClickListener(this)
        findViewById<View>(R.id.tv_restore).setOnClickListener(this)
        findViewById<View>(R.id.tv_term_of_use).setOnClickListener(this)
        findViewById<View>(R.id.tv_privacy_policy).setOnClickListener(this)

        MainPageDialogManager.getInstance().show(this, null)

        // mainTitle is later used as a format string by updateProductPrices, so it must hold the
        // placeholder the price goes into; an empty subtitle hides its view instead of showing
        // blank text.
        skuList?.takeIf { it.isNotEmpty() }?.let {
            tvTitleOne.text = it[0].mainTitle
            if (it[0].subtitle.isNullOrEmpty()) {
                tvSubtitleOne.visibility = View.GONE
            } else {
                tvSubtitleOne.text = it[0].subtitle
            }
            // With one sku the second group is hidden; with two or more it gets the second sku's
            // text.
            if (hasSingleSku()){
                clGroupTwo.visibility = View.GONE
            } else if (hasSecondSku()) {
                tvTitleTwo.text = it[1].mainTitle
                if (it[1].subtitle.isNullOrEmpty()) {
                    tvSubtitleTwo.visibility = View.GONE
                } else {
                    tvSubtitleTwo.text = it[1].subtitle
                }
            }
        }

        selectDefaultGroup()
    }

    /**
     * The first sku's isDefault flag decides which group starts selected, and only that group's
     * title gets the configured text size.
     */
    private fun selectDefaultGroup() {
        if (isDefaultSku()){
            selectGroupOne()
            setTitleTextSize(tvTitleOne)
        } else {
            selectGroupTwo()
            setTitleTextSize(tvTitleTwo)
        }
    }

    /**
     * A null list or a null isDefault both count as default, so group one is selected.
     */
    private fun isDefaultSku(): Boolean {
        val defaultSku = skuList?.get(0)
        return defaultSku?.isDefault ?: true
    }

    /**
     * Callers must ensure skuList is non-null, since the !! throws otherwise; both callers check
     * this first.
     */
    private fun hasSecondSku(): Boolean {
        return skuList?.size!! >= 2
    }

    private fun hasSingleSku(): Boolean {
        return skuList?.size == 1
    }

    /**
     * The preview image comes from imageUrl, or the placeholder drawable on load failure, and
     * covers the player until firstFrame reports true; after that it is hidden.
     */
    private fun initVideoView() {
        videoView = findViewById<PlayerView>(R.id.video_subscribe)
        videoViewPreview = findViewById<ImageView>(R.id.iv_video_preview)
        Glide.with(this).load(imageUrl)
            .placeholder(R.drawable.subscribe_video_placeholder)
            .error(R.drawable.subscribe_video_placeholder)
            .into(videoViewPreview)
        if (hasVideo()){
            viewModel.initPlayer()
            videoView.setPlayer(viewModel.player?.player)
            viewModel.loadMedia(videoUrl, false)
            viewModel.firstFrame.observe(this) {
                if (it) videoViewPreview.visibility = View.GONE
            }
        }
    }

    private fun hasVideo(): Boolean {
        return videoUrl.isNotEmpty()
    }

    /**
     * Clicks rejected by ClickUtils.canClick are dropped before any branch runs.
     */
    override fun onClick(v: View) {
        if (!ClickUtils.canClick()) {
            return
        }
        val viewId = v.id
        if (viewId == R.id.iv_subscribe_close) {
            closePage()
        } else if (viewId == R.id.cl_sub_config_group_one || viewId == R.id.tv_sub_config_title_one) {
            if (priceErrorDialog?.isShowing == true) {
                return
            }
            selectGroupOne()
        } else if (viewId == R.id.cl_sub_config_group_two) {
            if (priceErrorDialog?.isShowing == true) {
                return
            }
            selectGroupTwo()
        } else if (viewId == R.id.cl_sub_config_button) {
            //提交
            startPurchase()
        } else if (viewId == R.id.tv_privacy_policy) {
            //View privacy policy
            val title = getString(R.string.str_privacy_policy)
            openWebPage(title, "https://res.example/aboutus/src/policy.html")
        } else if (viewId == R.id.tv_term_of_use) {
            //View term of service
            val title = getString(R.string.str_term_of_us)
            openWebPage(title, "https://res.example/aboutus/src/service.html")
        } else if (viewId == R.id.tv_restore) {
            //Restore
            BillingManager.getInstance().queryPurchasedSubs(BillingBlockKey.KEY_SUBSCRIBE) { purchaseInfos: List<PurchaseInfo>? ->
                val purchaseInfo = purchaseInfos ?: ArrayList<PurchaseInfo>()
                lifecycleScope.launch {
                    var hasOtherPurchase = false
                    var removeWatermark = false
                    for (info in purchaseInfo) {
                        // A purchaseState of 1 matches Play Billing's PURCHASED state; pending or
                        // unknown purchases are skipped.
                        if (info.purchase != null && info.purchase!!.purchaseState == 1) {
                            // With the watermark feature on, the two watermark product ids only
                            // count as removeWatermark and anything else counts as another
                            // purchase; with it off, every purchased item counts as another
                            // purchase. Example: only "remove_watermark" owned gives
                            // removeWatermark true and hasOtherPurchase false.
                            if (Environment2.isRemoveWatermarkEnabled()) {
                                if ("remove_watermark_year" == info.productId || "remove_watermark" == info.productId) {
                                    removeWatermark = true
                                } else {
                                    hasOtherPurchase = true
                                }
                            } else {
                                hasOtherPurchase = true
                            }
                        }
                    }
                    if (removeWatermark) {
                        WatermarkManager.getInstance().setRemoveWatermark(applicationContext, hasOtherPurchase)
                    }
                    // Runs on every restore, so the paid flag is also set to false when nothing
                    // other than watermark products is owned.
                    PaidUserManager.setPaidUser(hasOtherPurchase)

                    // Any restored purchase shows success and closes the page; otherwise the page
                    // stays open with a failure toast.
                    if (hasOtherPurchase || removeWatermark) {
                        ToastUtil.show(applicationContext, applicationContext.getString(R.string.str_restore_success))
                        closePage()
                    } else {
                        ToastUtil.show(applicationContext, applicationContext.getString(R.string.str_restore_failed))
                    }
                }
            }
        }
    }

    /**
     * Routes to "/other/web" with the page title under "text" and the address under "http".
     */
    private fun openWebPage(text: String, url: String) {
        val card = ArouterHolder.getInstance()
            .build("/other/web")
            .withString("text", text)
            .withString("http", url)
        RouteNavigator.navigate(card, this)
    }

    /**
     * Without network it returns at once with a toast, and no billing call or click event is made.
     */
    private fun startPurchase() {
        if (!NetworkUtil.isNetworkAvailable(applicationContext)) {
            ToastUtil.show(applicationContext, R.string.str_network_error)
            return
        }

        // The callback acts only on a non-null purchase; with a null purchase the page stays open.
        BillingManager.getInstance().purchaseProduct(BillingBlockKey.KEY_SUBSCRIBE, selectedProduct, this) { _, purchase: Purchase? ->
            if (purchase != null) {
                PaidUserManager.setPaidUser(true)
                EventTracker.logEvent("gx_in_purchase")
                EventTracker.logEventWithParams("purchase_all_click_success", mapOf(Pair("page", resolvePageSource()), Pair("product", selectedProduct)))
                // The extra params record where the page was opened from and which sku was bought.
                BillingManager.getInstance().setEventExtraParam(Bundle().also {
                    it.putString("from", openFrom)
                    it.putString("type", selectedProduct)
                    it.putString("source", resolvePageSource())
                    it.putString("product_id", selectedProduct)
                })
                EventTracker.logEventWithParam("purchase_config_success", "group", groupType)
                closePage()
            }
        }
        // Click events are logged once purchaseProduct returns, whatever the outcome of the
        // purchase.
        EventTracker.logEventWithParams("purchase_all_click", mapOf(Pair("page", resolvePageSource()), Pair("product", selectedProduct)))
        EventTracker.logEventWithParam("purchase_config_click", "group", groupType)
    }

    fun closePage() {
        finish()
    }

    /**
     * Maps openFrom to the page name used in analytics; unknown values pass through unchanged.
     * Example: "splash" gives "welcome", and the "main" default set in onCreate gives
     * "secpage_banner".
     */
    private fun resolvePageSource(): String {
        return when (openFrom) {
            "splash" -> "welcome"
            "AIfaceWatermark", "watermark_delete" -> "watermark"
            "main" -> "secpage_banner"
            "save" -> "save"
            "banner" -> "setting"
            "preview" -> "secpage_icon"
            "AIface_Loading" -> "AIface_Loading"
            "secpage_vip_template" -> "secpage_vip_template"
            else -> openFrom
        }
    }

    /**
     * Skip closes the page, and retry dismisses the dialog and repeats the billing connect and
     * price query.
     */
    private fun showPriceErrorDialog() {
        if (priceErrorDialog == null) {
            val dialog = ErrorDialog(this, resources.getDimension(R.dimen.price_dialog_width).toInt(), resources.getDimension(R.dimen.price_dialog_height).toInt())
            dialog.setContentView(R.layout.dialog_price_error)
            dialog.setCanceledOnTouchOutside(true)
            val title: TextView = dialog.findViewById(R.id.tv_sub_title)
            title.textSize = 16f
            val skip: TextView = dialog.findViewById(R.id.tv_dialog_skip)
            val retry: TextView = dialog.findViewById(R.id.tv_dialog_retry)
            skip.setOnClickListener {
                dismissDialog()
                closePage()
            }
            retry.setOnClickListener {
                dismissDialog()
                requestProductInfo()
            }
            priceErrorDialog = dialog
        }
        // Showing is skipped once the activity is finishing or destroyed; an already visible
        // dialog is dismissed first, then shown again.
        if (!isFinishing && !isDestroyed) {
            if (priceErrorDialog?.isShowing == true) {
                priceErrorDialog?.dismiss()
            }
            priceErrorDialog?.show()
        }
    }

    private fun updateProductPrices(productInfoList: List<ProductInfo>?) {
        Log.d("ProductPrice", "updateProductPrice:$productInfoList")

        // A null or empty list is handled like a failed connection: event, toast and price error
        // dialog.
        if (productInfoList.isNullOrEmpty()) {
            if (!isActivityDestroyed()) {
                EventTracker.logEvent("IAP_price_error")
                runOnUiThread {
                    ToastUtil.show(applicationContext, R.string.str_network_error)
                    showPriceErrorDialog()
                }
            }
        } else {
            var weekly: String
            var monthly: String
            val priceFormatter = BidiFormatter.getInstance()
            for (productInfo in productInfoList) {
                val productId = productInfo.productId
                // BidiFormatter wraps the price so currency symbols and digits keep their order
                // inside titles of either text direction.
                val price = priceFormatter.unicodeWrap(productInfo.price)
                if (productId == defaultSkuId) {
                    // The current title text is the format string. Example: "%s / week" with price
                    // "$4.99" becomes "$4.99 / week". Products matching neither sku id are
                    // ignored.
                    weekly = String.format(tvTitleOne.text.toString(), price)
                    tvTitleOne.text = weekly
                } else if (productId == secondSkuId) {
                    monthly = String.format(tvTitleTwo.text.toString(), price)
                    tvTitleTwo.text = monthly
                }
            }
        }
    }


    private fun requestProductInfo() {
        // The first lambda runs on a successful connection, the second on failure.
        BillingManager.getInstance().connect(BillingBlockKey.KEY_SUBSCRIBE, applicationContext, {
            BillingManager.getInstance().querySubsProductDetails(BillingBlockKey.KEY_SUBSCRIBE) { productInfoList: List<ProductInfo>? ->
                lifecycleScope.launch {
                    updateProductPrices(productInfoList)
                }
            }
        }, {
            if (!isActivityDestroyed()) {
                Log.d("ProductPrice", "updateProductPrice:query Failed")
                // Callbacks may arrive off the main thread, so the toast and dialog are posted to
                // the UI thread.
                runOnUiThread {
                    ToastUtil.show(applicationContext, R.string.str_network_error)
                    showPriceErrorDialog()
                }
            }
        })
    }

    /**
     * The selected group is marked through isSelected and gets a bold title unless
     * Environment2.isNormalFont is on; the other group is reset to unselected with a regular
     * title.
     */
    private fun selectGroupOne() {
        selectedProduct = defaultSkuId
        clGroupOne.isSelected = true
        tvTitleOne.typeface = if (Environment2.isNormalFont()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
        clGroupTwo.isSelected = false
        tvTitleTwo.typeface = Typeface.DEFAULT
    }

    private fun selectGroupTwo() {
        selectedProduct = secondSkuId
        clGroupOne.isSelected = false
        tvTitleOne.typeface = Typeface.DEFAULT
        clGroupTwo.isSelected = true
        tvTitleTwo.typeface = if (Environment2.isNormalFont()) Typeface.DEFAULT else Typeface.DEFAULT_BOLD
    }

    /**
     * The dimension is read in pixels and applied in COMPLEX_UNIT_PX, so no further scaling is
     * applied.
     */
    private fun setTitleTextSize(tvTitle: TextView) {
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.sub_config_title_text_size).toFloat())
    }

    /**
     * Does nothing if the dialog has not been created yet.
     */
    private fun dismissDialog() {
        priceErrorDialog?.dismiss()
    }

    companion object {
    }
}
