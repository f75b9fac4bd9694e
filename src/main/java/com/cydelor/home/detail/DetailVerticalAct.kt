package com.cydelor.home.detail

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.Glide
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.manager.TemplateManager
import com.google.android.exoplayer2.ui.PlayerView
import com.mivii.mvlite.editor.R
import databinding.ActivityDetailVerticalBinding

/**
 * Template detail ("/home/detail"): the list that the opener saved in TemplateManager, one
 * template per vertical page (its cover, name and pro mark), opened at the saved position.
 * Back returns RESULT_OK to the opener.
 */
class DetailVerticalAct : BaseEditActivity(), DetailPageHost {

    private lateinit var binding: ActivityDetailVerticalBinding
    private var items: List<TemplateItem> = emptyList()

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
