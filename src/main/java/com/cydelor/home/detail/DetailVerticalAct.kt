package com.cydelor.home.detail

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.album.AlbumNavigator
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.CategoryType
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.bean.isAiTool
import com.cydelor.base.manager.TemplateManager
import com.google.android.exoplayer2.ui.PlayerView
import com.mivii.mvlite.editor.R
import databinding.ActivityDetailVerticalBinding
import jump.TemplateJumper

/**
 * Template detail ("/home/detail"): the list that the opener saved in TemplateManager, one
 * template per vertical page (its cover, name and pro mark), opened at the saved position.
 * Its player view model plays the current page's preview. Use opens the gallery for the current
 * template; back returns RESULT_OK to the opener.
 */
class DetailVerticalAct : BaseEditActivity(), DetailPageHost {

    private lateinit var binding: ActivityDetailVerticalBinding
    private var items: List<TemplateItem> = emptyList()
    private lateinit var viewModel: DetailPlayerVerticalViewModel

    override val videoContainer: ConstraintLayout get() = binding.detailVideoContainer
    override val lottieVideoLoading: LottieAnimationView get() = binding.detailLoading
    override val touchMask: View get() = binding.detailTouchMask
    override val videoView: PlayerView get() = binding.detailVideoView
    override val viewPager2: ViewPager2 get() = binding.detailPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetailVerticalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        items = TemplateManager.getSelectedList().toList()
        binding.detailBack.setOnClickListener { onBackPressed() }
        binding.detailUse.setOnClickListener { items.getOrNull(binding.detailPager.currentItem)?.let { useTemplate(it) } }
        binding.detailPager.adapter = PageAdapter()
        binding.detailPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                items.getOrNull(position)?.let { bindItem(it) }
            }
        })
        val start = TemplateManager.getSelectedIndex().coerceIn(0, (items.size - 1).coerceAtLeast(0))
        binding.detailPager.setCurrentItem(start, false)
        items.getOrNull(start)?.let { bindItem(it) }
        if (items.size > 1) showSwipeHint()
        viewModel = ViewModelProvider(this)[DetailPlayerVerticalViewModel::class.java]
        viewModel.templateItems = items
        viewModel.currentPosition = start
        viewModel.bindUiView(this)
    }

    override fun onResume() {
        super.onResume()
        viewModel.startPlay(true)
    }

    override fun onPause() {
        super.onPause()
        viewModel.pausePlay()
    }

    override fun onDestroy() {
        viewModel.stopPlay()
        viewModel.unregisterPageCallback()
        super.onDestroy()
    }

    /**
     * Video templates (category 0 or MV, not an AI tool) pick their photos for the template editor;
     * AI tools and the AI categories open the AI-photo gallery.
     */
    private fun useTemplate(item: TemplateItem) {
        if (!item.isAiTool() && (item.category == 0 || item.category == CategoryType.MV.value)) {
            TemplateJumper.toEdit(item, this)
        } else {
            AlbumNavigator.openAlbum(item, this)
        }
    }

    override fun bindItem(item: TemplateItem) {
        binding.detailName.text = TemplateIdentifier.getName(item) ?: ""
        binding.detailProMark.visibility = if (item.isFree) View.GONE else View.VISIBLE
        binding.detailEmpty.visibility = View.GONE
    }

    override fun updatePlayerState(playing: Boolean, position: Int) {
        binding.detailLoading.visibility = if (playing) View.GONE else View.VISIBLE
    }

    override fun showSwipeHint() {
        binding.detailSwipeHint.visibility = View.VISIBLE
    }

    override fun showEmptyState() {
        binding.detailEmpty.visibility = View.VISIBLE
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val image = holder.itemView as ImageView
            image.contentDescription = TemplateIdentifier.getName(item)
            Glide.with(this@DetailVerticalAct)
                .load(item.v2PreviewUrl)
                .placeholder(R.drawable.home_template_placeholder)
                .into(image)
        }
    }

    companion object {
        /** How far right of its page the video container sits; it sits on it here. */
        const val translateX = 0f

        /** The H.265 preview video of a template, or "" when it has none. */
        @JvmStatic
        fun buildH265VideoPath(item: TemplateItem): String = item.v2VideoUrl ?: ""

        /** The preview video of a template; with [https] an http address is asked for over https. */
        @JvmStatic
        fun buildPreviewVideoPath(item: TemplateItem, https: Boolean): String {
            val url = item.videoPreviewUrl ?: return ""
            return if (https && url.startsWith("http://")) "https://" + url.removePrefix("http://") else url
        }
    }
}
