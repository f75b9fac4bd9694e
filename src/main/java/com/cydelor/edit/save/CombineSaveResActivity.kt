/*
 * Hosts a save-progress cover that runs an export and then opens the share page with the result.
 * initView picks a VIP or regular progress view, attaches it, and binds it to a lazily chosen
 * export helper; the cover calls back with the saved path. Navigation to the share page happens
 * only while the screen is resumed. A result that arrives in the background is parked in
 * pendingAction and run on the next onResume. When the share page returns a result for request
 * 568, this screen finishes.
 */
package com.cydelor.edit.save

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import app.billing.BlockKeyProvider
import app.tracking2.EventTracker
import com.jeremyliao.liveeventbus.LiveEventBus
import com.cydelor.base.AppPreferences
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.constance.Const
import com.cydelor.base.util.navigateForResult
import com.cydelor.common.utils.Logger
import com.cydelor.edit.CombineExportHelper
import com.cydelor.edit.PreviewExportHelper
import com.cydelor.edit.save.view.SaveCoverHost
import com.cydelor.edit.save.view.SaveProgressView
import com.cydelor.edit.save.view.VipSaveProgressView
import export.ExportHelper
import ui.binding.ImageItemBinding

class CombineSaveResActivity : BaseEditActivity(), BlockKeyProvider {

    private lateinit var binding: ImageItemBinding
    /**
     * The cover host attached in initView, kept so onDestroy can forward to it.
     */
    private var saveProgressView: SaveCoverHost? = null
    private var mvPath: String? = null
    private var saveFinished = false
    /**
     * Together with pendingAction, this defers navigation. The flag flips in onResume and onPause,
     * and pendingAction holds at most one share-page jump until the next onResume clears it.
     */
    private var resumed = false
    private var pendingAction: Runnable? = null
    private val tag = "CombineSaveResActivity"

    private var modelRatio: Float = Const.MODEL_RATIO

    override fun fullscreenDefaultShowState() {
        super.fullscreenImplyHideState()
    }

    /**
     * Created on first use, in bindCover during initView. An edit-page origin uses the shared
     * CombineExportHelper object; any other origin builds a PreviewExportHelper prepared from the
     * intent's entry item, fusion path and preview resolution.
     */
    private val exportHelper: ExportHelper by lazy {
        if ("edit_page" == intent.getStringExtra("key_mv_from")) {
            CombineExportHelper
        } else {
            PreviewExportHelper(this).apply {
                prepare(
                    intent.getParcelableExtra("key_mv_entry_info"),
                    intent.getStringExtra("fusion_resource_path"),
                    intent.getParcelableExtra("video_preview_resolution")
                )
            }
        }
    }

    private fun initView() {
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.viewDivider.layoutParams.height = statusBarHeightNotch
        }
        binding.btnImage.setOnClickListener { onCloseClicked(it) }
        // Either view type is both a ConstraintLayout and a SaveCoverHost. The same instance is
        // held under both types, one for layout and one for the cover calls.
        val saveProgressView: ConstraintLayout
        val coverHost: SaveCoverHost
        if (AppPreferences.isVipOrDebug(false)) {
            val view = VipSaveProgressView(this)
            saveProgressView = view
            coverHost = view
        } else {
            val view = SaveProgressView(this)
            saveProgressView = view
            coverHost = view
        }
        // Height 0 with top and bottom constraints makes the view fill the space between the
        // divider and the root's bottom. The close button is then raised so it stays above the
        // view.
        val lp = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            0)
        lp.topToBottom = binding.viewDivider.id
        lp.bottomToBottom = binding.root.id
        binding.frameImage.addView(saveProgressView, lp)
        binding.btnImage.bringToFront()
        this.saveProgressView = coverHost
        // An empty-ad click opens the subscribe page with request 569. It also observes the VIP
        // bus and hides the ad container once a true value arrives.
        coverHost.setEmptyAdClickListener { adContainer ->
            LiveEventBus.get<Boolean>("vip_live_bus_change").observe(this, Observer {
                Logger.debug(tag, "Subscribe success $it.")
                if (it) {
                    adContainer.visibility = View.INVISIBLE
                }
            })
            ArouterHolder.getInstance().build("/other/subscribe")
                .withString("open_from", "save")
                .navigateForResult(this, 569)
        }
        coverHost.bindCover(exportHelper, modelRatio) {
            Logger.debug(tag, "Video saved to $it.")
            mvPath = it
            // A null or empty path means no file was produced, and the screen closes.
            if (it.isNullOrEmpty()) {
                finish()
            } else {
                saveFinished = true
                if (resumed) {
                    goToSharePage()
                } else {
                    pendingAction = Runnable {
                        goToSharePage()
                    }
                }
            }
        }
    }

    private fun onCloseClicked(view: View) {
        EventTracker.logEvent("template_save_cancel")
        onBackPressed()
    }

    private fun goToSharePage() {
        ArouterHolder.getInstance().build("/edit/combineshare")
            .withString("key_mv_from", "edit_page")
            .withString("key_mv_path", mvPath)
            .withFloat("template_ratio", modelRatio)
            .withString("template_id", intent.getStringExtra("template_id") ?: "0")
            .withString("template_group", intent.getStringExtra("template_group") ?: "0")
            .withInt(
                "template_category",
                intent.getIntExtra("template_category", 0)
            )
            .navigateForResult(this, 568)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share page's result (568) closes this screen; the subscribe request 569 is not
        // handled here.
        if (requestCode == 568) {
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // super.onBackPressed runs first. finish() is called as well only when the helper reports
        // that it handled back.
        if (exportHelper.onBackPressed()) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ImageItemBinding.inflate(layoutInflater)
        setContentView(binding.root)

        modelRatio = intent.getFloatExtra("template_ratio", Const.MODEL_RATIO)
        initView()
    }

    /**
     * The key reported through BlockKeyProvider; it has the same form as the routes used here.
     */
    override fun getKey(): String {
        return "/edit/combinesaveres"
    }

    override fun onDestroy() {
        super.onDestroy()
        saveProgressView?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        EventTracker.logEvent("edit_export_show")
        // Runs a share-page jump that arrived while paused, then clears it so it runs only once.
        pendingAction?.run()
        pendingAction = null
        // Tracks "MV" for edit-page origins and "face" for all others, matching the helper choice
        // in exportHelper.
        val type = if ("edit_page" == intent.getStringExtra("key_mv_from")) {
            "MV"
        } else {
            "face"
        }
        EventTracker.logEventWithParam("template_result_export_show", "type", type)
    }
}
