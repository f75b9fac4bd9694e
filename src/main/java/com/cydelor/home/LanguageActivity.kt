/*
 * Runs a language picker screen. On create it reads a channel-dependent JSON language list off the
 * main thread, fills a RecyclerView, preselects one entry and shows an entry animation. The
 * adapter and the confirm button share the selectedLanguage/selectedCode pair. The confirm button
 * stores a changed choice, logs it, sets PageStateTracker.step, releases ads and navigates to
 * "/home/splashguide1". Ads are loaded 500 ms after creation, may be shown on the first list tap,
 * and are paused and resumed with the activity lifecycle.
 */
package com.cydelor.home

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tracking2.EventTracker
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.ChannelInfo
import com.cydelor.base.PageStateTracker
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.bean.LanguageConfig
import com.cydelor.base.constance.Const
import com.cydelor.base.util.AnimUtils
import com.cydelor.base.util.LanguageRegionHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.base.utils.ViewUtils
import com.cydelor.common.utils.FileUtils
import com.cydelor.common.utils.Logger
import com.cydelor.moblie.universal_track.UniversalTracker
import com.cydelor.moblie.universal_track.bean.CommendData
import com.cydelor.plutussdk.Plutus
import com.cydelor.plutussdk.common.AdType
import ads.AdCallback
import ads.AdManager
import databinding.ActivityLanguageBinding
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LanguageActivity : BaseEditActivity() {
    /**
     * The current choice, written by the loader and by list taps, and read by the confirm button.
     */
    private var selectedLanguage: LanguageBean? = null
    /**
     * Mirrors selectedLanguage's c; the adapter compares each row against it to decide which row
     * shows the check mark.
     */
    private var selectedCode: String? = null
    /**
     * Makes the ad show in the row click handler happen on the first tap only.
     */
    private var selectionMade = false
    /**
     * Set to an empty list in onCreate before the adapter is attached, so getItemCount returns 0
     * until loading fills it.
     */
    var languageBeans: MutableList<LanguageBean>? = null
        private set
    private val binding by lazy {
        ActivityLanguageBinding.inflate(layoutInflater)
    }
    /**
     * Read once when the activity is constructed; the confirm button compares the selection
     * against it to tell a changed choice from an unchanged one.
     */
    private var defaultLanguage: String? = ChannelInfo.getDefaultLanguage()
    /**
     * Set in onCreate from AppPreferences.isVipOrDebug(false); every ad call in this class checks
     * it first.
     */
    private var adEnabled = true
    private val TAG = "LanguageActivity"
    /**
     * canShow returns false once the activity is destroyed; releaseAds sets this field to null.
     */
    private var adListener: AdCallback? = object : AdCallback {

        override fun canShow(): Boolean {
            return !isActivityDestroyed()
        }

        override fun onAdShown() {
        }

        override fun onAdClosed() {
        }

        override fun onAdShowFailed() {
            Logger.debug(TAG, "onAdShowFailed")
        }

        // When a load is reported, ids "96" and "109" are destroyed and the banner container is
        // emptied.
        override fun onAdLoaded() {
            Logger.debug(TAG, "onBannerAdLoaded")
            val adManager = AdManager
            adManager.destroy("96")
            adManager.destroy("109")
            binding.bannerContainer.removeAllViews()
        }
    }

    override fun onBackPressed() {

        // Finishes the held splash loading screen and clears the static reference, so a later back
        // press does not finish it again.
        if (Const.splashLoading != null) {
            Const.splashLoading!!.finish()
            Const.splashLoading = null
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFinishAnim(false)
        setContentView(binding.root)
        val view = findViewById<View>(R.id.view_status_bar)
        val statusHeight = statusBarHeightNotch
        // The status bar spacer height is overwritten only when no default height is recorded or
        // the measured height differs from it.
        if (Const.STATUS_HEIGHT_DEFAULT == null || statusHeight != Const.STATUS_HEIGHT_DEFAULT) {
            view.layoutParams.height = statusBarHeightNotch
        }
        adEnabled = !AppPreferences.isVipOrDebug(false)
        if (!adEnabled) {
            binding.adLayout.visibility = View.GONE
        }
        binding.rvLanguage.addItemDecoration(
            ItemSpacingDecoration(this)
        )
        languageBeans = ArrayList()
        // Posted to the root view, so ads are requested 500 ms later instead of during creation.
        binding.root.postDelayed({ loadAds() }, 500L)
        binding.rvLanguage.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The adapter is attached before loadLanguageBeans fills the list; loading refreshes it
        // afterwards.
        binding.rvLanguage.adapter = LanguageAdapter()
        loadLanguageBeans()
        binding.btnConfirm.setOnClickListener {
            var cause = Locale.getDefault().language
            // Runs only when the selection has a non-empty c that differs from defaultLanguage.
            // For example, with default "en" and a picked c of "fr", the code is saved, sent as a
            // user property, logged with cause "fr", and step becomes 1.
            if (!TextUtils.isEmpty(selectedLanguage?.c) && selectedLanguage?.c != defaultLanguage) {
                // The language name is stored only when t is non-empty and differs from the
                // current locale's language code, which cause still holds here.
                if (!TextUtils.isEmpty(selectedLanguage?.t)) {
                    if (selectedLanguage?.t != cause) {
                        AppPreferences.setLanguageName(selectedLanguage?.t ?: "")
                    }
                }
                ChannelInfo.setDefaultLanguage(selectedLanguage?.c ?: "")
                val instance = UniversalTracker.getInstance()
                // The "language" user property is sent only when the tracker reports ready;
                // otherwise it is skipped.
                if (instance.isReady()) {
                    val data = CommendData()
                    data.exeCommend = "add_user_property"
                    val bundle = Bundle()
                    bundle.putString("language", selectedLanguage?.c)
                    data.commendData = bundle
                    instance.exeCommend("FireBase", data)
                }
                // cause is reused here: it now carries the picked code, except that a c of "eo" is
                // logged as "en".
                if (selectedLanguage?.c == "eo") {
                    cause = "en"
                } else {
                    cause = selectedLanguage?.c
                }
                EventTracker.logEventWithParam("main_language_select", "cause", "$cause")
                PageStateTracker.step = 1
            }
            // This marks an unchanged choice. With default "en" and a picked c of "en", step
            // becomes 2. When c is empty, neither branch changes step.
            if (!TextUtils.isEmpty(selectedLanguage?.c) && (selectedLanguage?.c ?: cause) == defaultLanguage) {
                PageStateTracker.step = 2
            }

            PageStateTracker.flag = false
            // Ads are released before navigating, with setLanguage=true passed on the route.
            releaseAds()
            val build = ArouterHolder.getInstance().build("/home/splashguide1")
            build.withBoolean("setLanguage", true)
            RouteNavigator.navigate(build, this, true)
        }
        setupLoadingView()
        // Posts "close" on the "finishSplashLoading" bus for any subscriber.
        LiveEventBus.get("finishSplashLoading", String::class.java).post("close")
    }

    override fun onPause() {
        super.onPause()
        // The "96" ad is paused here and resumed in onResume; language_select_show is logged on
        // every resume, including returns to this screen.
        AdManager.pause("96")
    }

    override fun onResume() {
        super.onResume()
        EventTracker.logEvent("language_select_show")
        AdManager.resume("96")
    }


    /**
     * Parsing runs on Dispatchers.IO. Channel "IN" (any letter case) reads splashInConfig.json and
     * every other channel reads splashConfig.json. The parsed lg entries are appended to
     * languageBeans, and selection and refresh then run on Main.
     */
    private fun loadLanguageBeans() {
        try {

            lifecycleScope.launch {
                withContext(Dispatchers.IO) {
                    val gson = Gson()
                    val chanel = AppPreferences.getChannelId(this@LanguageActivity)

                    val string = when (chanel.uppercase(Locale.getDefault())) {
                        "IN" -> {
                            FileUtils.readFileText(this@LanguageActivity, "language/splashInConfig.json")
                        }

                        else -> {
                            FileUtils.readFileText(this@LanguageActivity, "language/splashConfig.json")
                        }
                    }

                    val fromJson = gson.fromJson(string, LanguageConfig::class.java)
                    if (fromJson.lg != null && fromJson.lg!!.isNotEmpty()) {
                        languageBeans?.addAll(fromJson.lg!!)
                    }

                    // The channel id is read again to choose between the two main-thread branches.
                    val channelId = AppPreferences.getChannelId(this@LanguageActivity)

                    withContext(Dispatchers.Main) {
                        if ("IN".equals(channelId, ignoreCase = true)) {
                            // The sorted result replaces the list's contents in place, so the
                            // adapter keeps reading the same list object.
                            languageBeans?.let { languages ->
                                val sortedLanguages = LanguageRegionHelper
                                    .sortLanguages(this@LanguageActivity, languages)
                                languageBeans?.clear()
                                languageBeans?.addAll(sortedLanguages)

                            }
                            val localLanguage = Locale.getDefault().language
                            Logger.debug(TAG, "localLanguage = $localLanguage")
                            // 在排序后的列表中设置默认选中语言
                            if (!languageBeans.isNullOrEmpty()) {
                                selectedLanguage = languageBeans?.get(0)
                                selectedCode = selectedLanguage?.c
                                Logger.debug(TAG, "设置默认选中语言: ${selectedLanguage?.c}")
                            }
                            refreshLanguageList()
                        } else {
                            val localLanguage = Locale.getDefault().language
                            Logger.debug(TAG, "localLanguage = $localLanguage")
                            // Set to true when any entry's c contains the locale language. The
                            // loop does not stop at a match, so the last match wins: if two
                            // entries' c both contain "pt", the later one is selected.
                            var size = false
                            languageBeans?.let { languages ->
                                for (languageBean in languages) {
                                    if (languageBean.c?.contains(localLanguage) == true) {
                                        size = true
                                        selectedCode = languageBean.c
                                        selectedLanguage = languageBean
                                    }
                                }
                            }
                            // When no entry matches the locale, the first entry is selected.
                            if (!size) {
                                selectedCode = languageBeans?.get(0)?.c
                                selectedLanguage = languageBeans?.get(0)
                            } else {
                                // Move the language matching the system locale to the top
                                val selectedLanguageIndex = languageBeans?.indexOf(selectedLanguage!!) ?: 0

                                // The matched entry is moved to index 0; an entry already at index
                                // 0 stays where it is.
                                if (selectedLanguageIndex > 0) {
                                    val languageBean = languageBeans!!.removeAt(selectedLanguageIndex)
                                    languageBeans!!.add(0, languageBean)
                                }
                            }

                            refreshLanguageList()
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Each ad id is acted on only when AdManager reports it ready and ads are enabled. "96" is
     * shown in the banner container with "109" passed along, "79" is loaded, and "111" is loaded
     * only when it is not showing.
     */
    private fun loadAds() {
        val adManager = AdManager
        if (adManager.isReady("96") && adEnabled) {
            adManager.show("96", adListener, binding.bannerContainer, "109")
        }
        if (adManager.isReady("79") && adEnabled) {
            adManager.load("79", null)
        }
        if (adManager.isReady("111") && adEnabled && !adManager.isShowing("111")) {
            adManager.load("111", null)
        }
    }

    private fun setupLoadingView() {
        // Sets the confirm button to full opacity and starts the entry animation on the loading
        // view.
        ViewUtils.setAlpha(binding.btnConfirm, 1.0f)
        AnimUtils.applyAnim(binding.loadingView, HomeAnimRes.entryAnimStart, HomeAnimRes.entryAnimEnd)
    }

    private fun updateList() {
        // Creates the adapter if none is attached; otherwise it rebinds every row.
        if (binding.rvLanguage.adapter == null) {
            binding.rvLanguage.adapter = LanguageAdapter()
        } else {
            binding.rvLanguage.adapter?.notifyDataSetChanged()
        }
    }

    private fun releaseAds() {
        if (!adEnabled) {
            return
        }
        adListener = null
        binding.bannerContainer.removeAllViews()
        val adManager = AdManager
        adManager.destroy("96")
        adManager.destroy("109")
    }

    /**
     * Looks up the row's views once so they are not found again on each bind.
     */
    private inner class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.tv_title)
        val subtitle: TextView = itemView.findViewById(R.id.tv_sub_title)
        val selectedIcon: ImageView = itemView.findViewById(R.id.iv_selected)
    }

    /**
     * Public entry point that the loader calls after the list and selection change.
     */
    fun refreshLanguageList() {
        updateList()
    }

    private inner class LanguageAdapter : RecyclerView.Adapter<LanguageViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(HomeBindingIds.item_language_selector, parent, false)
            return LanguageViewHolder(view)
        }

        /**
         * A row counts as selected only when its c is non-null and equals selectedCode, so entries
         * with a null c are never checked.
         */
        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            val bean = languageBeans!![position]
            holder.title.text = bean.t
            holder.subtitle.text = bean.st
            val isSelected =
                bean.c != null && bean.c == selectedCode
            holder.itemView.isSelected = isSelected
            holder.selectedIcon.visibility = if (isSelected) View.VISIBLE else View.GONE
            holder.itemView.setOnClickListener { view: View? ->
                selectedLanguage = bean
                selectedCode = bean.c
                // Rebinding every row clears the old check mark and draws the new one.
                notifyDataSetChanged()

                // On the first tap only, banner "96" is shown if Plutus has the MREC ad type
                // enabled, the ad is ready and ads are enabled.
                if (!selectionMade) {
                    selectionMade = true
                    if (Plutus.getInstance().isAdTypeEnabled(AdType.MREC)) {
                        val adManager = AdManager
                        if (adManager.isReady("96")
                            && adEnabled
                        ) {
                            adManager.show("96", adListener, binding.bannerContainer, "109")
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            // A null list counts as empty.
            return if (languageBeans == null) 0 else languageBeans!!.size
        }
    }
}
