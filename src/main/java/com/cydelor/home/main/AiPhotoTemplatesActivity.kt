/*
 * Shows one template group, passed in the intent extra "resource", as a two-column grid, and sends
 * a tapped item to the detail screen after making the group's resources current in
 * TemplateManager. onCreate must read the group before initView, because the lazy adapter
 * force-unwraps it on first access there. A tap sets pendingRefresh, so the next onPause schedules
 * one adapter refresh half a second later, which is skipped if the activity is destroyed by then.
 * Pause and resume are passed to both the adapter and ActivityStateHelper.
 */
package com.cydelor.home.main

import android.os.Bundle
import android.os.Looper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateGroup
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.constance.Const
import com.cydelor.base.engine.applyPressScale
import com.cydelor.base.engine.createEdgeOffsetDecoration
import com.cydelor.base.manager.TemplateManager
import com.cydelor.base.util.ActivityStateHelper
import com.cydelor.base.util.RouteNavigator
import com.cydelor.common.utils.AppContext
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.NetworkUtil
import com.cydelor.home.HomeDimens
import com.cydelor.home.HomeStringRes
import com.cydelor.home.main.adapter.AiPhotoTemplateListAdapter
import app.billing.BlockKeyProvider
import he.ActivityAiPhotoTemplatesBinding
import toast.ToastUtil

class AiPhotoTemplatesActivity : BaseEditActivity(), BlockKeyProvider {

    companion object {
        private const val TAG = "AiPhotoTemplatesActivity"
        private val verticalSpacing =
            AppContext.getContext().resources.getDimensionPixelOffset(HomeDimens.VERTICAL_SPACING)

        private val horizontalSpacing =
            AppContext.getContext().resources.getDimensionPixelOffset(HomeDimens.HORIZONTAL_SPACING)

        /**
         * Every item gets horizontal spacing on both sides. Items also get vertical spacing on
         * top, except when the callback reports isLast, which gets a top offset of 0.
         */
        private fun createDecoration(recyclerView: RecyclerView) = recyclerView.createEdgeOffsetDecoration { outRect, _, isLast ->
            outRect.top = if (isLast) {
                0
            } else {
                verticalSpacing
            }
            outRect.left = horizontalSpacing
            outRect.right = horizontalSpacing
        }
    }

    override fun getKey(): String = "/home/main/secondary"

    private lateinit var binding: ActivityAiPhotoTemplatesBinding

    private var group: TemplateGroup? = null

    private var pendingRefresh: Boolean = false

    /**
     * Built on first access in initView, so binding must already be inflated.
     */
    private val toTopHelper by lazy {
        createToTopHandle(this, binding.ivTop)
    }

    /**
     * group!! throws if the intent had no "resource" extra. Each click opens the detail screen and
     * sets pendingRefresh for the next onPause.
     */
    private val templatesAdapter: AiPhotoTemplateListAdapter by lazy {
        AiPhotoTemplateListAdapter(group!!) { clickedGroup, _, position ->
            openTemplateDetail(clickedGroup, position)
            pendingRefresh = true
        }
    }

    private fun initView() {
        if (statusBarHeightNotch != Const.STATUS_HEIGHT_DEFAULT) {
            binding.vStatusBar.layoutParams.height = statusBarHeightNotch
        }
        binding.ivBack.applyPressScale().setOnClickListener {
            if (ClickUtils.canClick()) {
                finish()
            }
        }
        binding.tvTitle.text = group?.let(TemplateIdentifier::getTitle).orEmpty()
        binding.rvList.apply {
            layoutManager = GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Positions inside the item list take one of the two columns, and any
                        // other position spans both. For example, with 6 items, positions 0 to 5
                        // take one column each and position 6 takes two.
                        return if (position in 0 until templatesAdapter.items.size) 1 else 2
                    }
                }
            }
            // The adapter is given its RecyclerView before it is attached as the adapter.
            templatesAdapter.setRecyclerView(this)
            adapter = templatesAdapter
            addItemDecoration(createDecoration(this))
            addOnScrollListener(toTopHelper.createScrollListener())
        }
        binding.ivTop.setOnClickListener {
            if (ClickUtils.canClick()) {
                binding.rvList.scrollToPosition(0)
                toTopHelper.reset()
            }
        }

        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this,getString(HomeStringRes.NO_NETWORK))
        }
    }

    private fun openTemplateDetail(group: TemplateGroup, position: Int) {
        // The cast needs resourceList to be an ArrayList at runtime. The tapped position is passed
        // along as the current index.
        TemplateManager.saveSelection(group.resourceList as ArrayList<TemplateItem>, position)
        // Starts the detail screen with request code 100 and passes the current root height as
        // "detail_height".
        RouteNavigator.navigateForResult(
            ArouterHolder.getInstance().build("/home/detail")
                .withInt("detail_height", binding.root.height)
                .withString("key_mv_from", ""),
            this,
            100
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiPhotoTemplatesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This must run before initView, which touches templatesAdapter and so forces group!!.
        group = intent.getParcelableExtra("resource")
        initView()
    }

    override fun onDestroy() {
        super.onDestroy()
        pendingRefresh = true
    }

    override fun onPause() {
        super.onPause()
        ActivityStateHelper.onPause(this)
        templatesAdapter.pauseWebp()
        // The flag is cleared before posting, so each tap leads to at most one refresh. If
        // mHandler is null, nothing is scheduled.
        if (pendingRefresh) {
            pendingRefresh = false
            mHandler?.postDelayed({
                if (!isActivityDestroyed()) {
                    templatesAdapter.notifyDataSetChanged()
                }
            }, 500) // 延迟500毫秒
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning false removes the idle handler after one run, so onIdleResume fires once per
        // resume, once the main queue goes idle.
        Looper.myQueue().addIdleHandler {
            ActivityStateHelper.onIdleResume(this)
            false
        }
        templatesAdapter.resumeWebp()
    }
}
