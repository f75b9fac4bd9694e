/*
 * FrameLayout that inflates a horizontal RecyclerView of cells plus an OK button. It holds the
 * StaticElement list that the fill and compress callbacks update. Pressing OK records a tracking
 * event, sets confirmPending and calls onConfirmed; the compress callback can retry confirmation
 * through the same flag. processElements compares the number of cells holding an effect path with
 * maxCount. Once emptyCellCnt reaches 0, it shows a toast if videoDurationShortCnt is positive.
 */
package com.lanbetec

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.video.OnSelectedIndexChangedListener
import com.lanbetec.video.VideoCompressor
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.StaticElement
import com.cydelor.base.constance.Const
import com.cydelor.base.util.PathUtils
import com.cydelor.common.utils.ClickUtils
import com.cydelor.common.utils.Logger
import databinding.MvSelectPhotoAdjustBinding
import res.R
import toast.ToastUtil
import app.tracking2.EventTracker
import java.util.concurrent.atomic.AtomicInteger

/**
 * Custom view for preview selected element
 */
open class MvSelectPhotoAdjustView @JvmOverloads constructor(
    protected var mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(mContext, attrs, defStyleAttr) {

    /**
     * Bound that processElements compares the effect count against. elementCount falls back to it
     * while mElements is empty.
     */
    private var maxCount = 0
    /**
     * When false, isPhotoRequirementMet passes without scanning any cell.
     */
    private var photoRequired = false
    private var categoryType: Int = CategoryType.MV.value
    protected val mElements = mutableListOf<StaticElement>()
    private var videoClipper: VideoCompressor? = null
    /**
     * Set by the OK click and cleared by resetConfirm or by the compress callback when it
     * confirms. It is internal so that callback can read and reset it.
     */
    internal var confirmPending = false
    /**
     * The binding is inflated into this view on first access, which initViews triggers from init.
     */
    private val binding by lazy {
        MvSelectPhotoAdjustBinding.inflate(LayoutInflater.from(mContext), this, true)
    }
    /**
     * Resolved once on first use, so a later change of layout direction is not picked up.
     */
    private val isRtl by lazy { resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL }

    var videoDurationShortCnt = AtomicInteger(0)
    /**
     * These counters are atomic because the fill callbacks decrement emptyCellCnt from outside
     * this class. processElements only acts when it reads 0.
     */
    var emptyCellCnt = AtomicInteger(0)

    init {
        initViews()
    }

    /**
     * Example: with 3 cells and maxCount 5 it yields 3; with no cells it yields 5.
     */
    private val elementCount
        get() = if (mElements.size > 0) mElements.size else maxCount

    val selectCount: Int
        get() = 0

    /**
     * True as soon as one cell has a non-empty target path that PathUtils does not flag as
     * invalid. The scan stops at the first match.
     */
    private val hasPhotoSelected: Boolean
        get() {
            var selected = false
            val loop = mElements.size
            for (i in 0 until loop) {
                if (!TextUtils.isEmpty(mElements[i].localImageTargetPath) &&
                    !PathUtils.isInvalidPath(mElements[i].localImageTargetPath)) {
                    selected = true
                    break
                }
            }
            return selected
        }

    /**
     * Same scan as hasPhotoSelected, gated by photoRequired. With photoRequired set and no cells
     * it returns false.
     */
    internal fun isPhotoRequirementMet(): Boolean {
        if (!photoRequired) return true
        var met = false
        val loop = mElements.size
        for (i in 0 until loop) {
            val path = mElements[i].localImageTargetPath
            if (!TextUtils.isEmpty(path) && !PathUtils.isInvalidPath(path)) {
                met = true
                break
            }
        }
        return met
    }

    /**
     * A cell blocks completion only if it has an effect path and is still compressing. A
     * compressing cell without an effect path is ignored, and an empty list counts as done.
     */
    internal fun isCompressionDone(): Boolean {
        return mElements.none { !TextUtils.isEmpty(it.localImageEffectPath) && it.isCompressing }
    }

    internal fun canFinish(): Boolean {
        // The object this check depends on is always null here
        throw NullPointerException()
    }

    private fun resetConfirm() {
        resetState()
        confirmPending = false
    }

    fun setOnSelectedIndexChangedListener(listener: OnSelectedIndexChangedListener?) {
    }

    val selectedIndex: Int
        get() = throw NullPointerException()

    fun setOnSelectPhotoClickListener(listener: OnSelectPhotoClickListener?) {
    }

    /** Takes the picked media out of the cell at [index]; the cell stays, empty. */
    fun removeItem(index: Int) {
        // Out-of-range indexes give null from getElementAt, so the call then does nothing.
        getElementAt(index)?.run {
            localImageTargetPath = null
            localImageEffectPath = null
            localVideoThumbPath = null
        }
    }

    /** The cell whose video the crop page clips next. */
    private var curClipItem: StaticElement? = null

    fun setCurClipItem(item: StaticElement) {
        curClipItem = item
    }

    fun getElementAt(position: Int): StaticElement? {
        // Negative or too-large positions yield null instead of throwing.
        return if (position in 0 until mElements.size) mElements[position] else null
    }

    internal fun processElements() {
        // Example with maxCount 4: 2 cells holding effect paths take the first branch; 4 take the
        // reset branch.
        val effectCount = mElements.count { !TextUtils.isEmpty(it.localImageEffectPath) }
        Logger.error(TAG, "activesCount:$effectCount")
        if (effectCount < maxCount) {
            if (emptyCellCnt.get() == 0) {
                // One entry per cell, with "" for cells lacking a target path, so indexes stay
                // aligned with mElements.
                val photos = mutableListOf<String?>()

                val loop = mElements.size
                for (i in 0 until loop) {
                    if (!TextUtils.isEmpty(mElements[i].localImageTargetPath)) {
                        photos.add(mElements[i].localImageTargetPath)
                    } else {
                        photos.add("")
                    }
                }

                // The failure toast shows on every pass in which this counter is above zero,
                // followed by a state reset.
                if (videoDurationShortCnt.get() > 0) {
                    Logger.error(TAG, "showShortToast mv_str_choose_video_fail_toast")
                    ToastUtil.show(context, R.string.mv_str_choose_video_fail_toast)
                    resetState()
                    Logger.stopTimer("processElements")
                }
            }
        } else {
            Logger.stopTimer("processElements")
            // With enough effect paths, resetConfirm drops any pending confirmation.
            resetConfirm()
        }
    }

    private fun setSelectCountTv() {
        // Both branches end in a NullPointerException
        if (!isRtl) {
            val locale = resources.configuration.locale
            throw NullPointerException()
        }
        val locale = resources.configuration.locale
        elementCount
        throw NullPointerException()
    }

    private fun resetState() {
    }

    protected fun initViews() {
        videoClipper = VideoCompressor()
        binding.apply {
            recyclerView.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
                // Adds a y_16dp gap before the first item only: on the right in RTL layouts and on
                // the left otherwise.
                addItemDecoration(object : RecyclerView.ItemDecoration() {
                    private val emptyWidth = mContext.resources.getDimension(R.dimen.y_16dp).toInt()

                    override fun getItemOffsets(
                        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
                    ) {
                        if (parent.getChildLayoutPosition(view) == 0) {
                            if (isRtl) {
                                outRect.right = emptyWidth
                            } else {
                                outRect.left = emptyWidth
                            }
                        }
                    }
                })
            }
            btnOk.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onOkClick(v)
                }
            })
        }
    }

    fun setOnEditPopWindowOption(callback: (Int, Int) -> Unit) {
    }

    private fun onOkClick(v: View?) {
        // A tap rejected by ClickUtils neither logs nor confirms.
        if (!ClickUtils.canClick()) {
            return
        }
        val event = mapOf("type" to Const.getCategoryName(categoryType))
        EventTracker.logEventWithParams("ablum_click_ok", event)
        // The flag is set before onConfirmed so the compress callback can still confirm later
        // while it stays set.
        confirmPending = true
        onConfirmed()
    }

    internal fun onConfirmed() {
    }

    companion object {
        private const val TAG = "MvSelectPhotoAdjustView"
    }

    interface OnSelectPhotoClickListener
}
