/*
 * Bottom-sheet dialog for the promotion guide. It anchors its window at the bottom with a fixed
 * height, shows the subject, motion, scene and style strings joined by " + " with one color per
 * part, and prefixes three bullet labels with those strings. Clicking the price text dismisses it.
 */
package com.cydelor.edit.aiphoto

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import ui.binding.ScrollDetailBinding
import com.cydelor.edit.R

/**
 * 推广引导弹窗
 *
 */
class PromoteGuideDialog(context: Context) : Dialog(context, R.style.BottomDialog) {

    private val binding = ScrollDetailBinding.inflate(layoutInflater)

    init {
        setContentView(binding.root)
        applyWindowLayout()
        setupViews()
    }

    private fun setupViews() {
        applySpannedSubtitle()
        bindBulletLabels()
        // Tapping the price text is the only click handler set here, and it just closes the
        // dialog.
        binding.priceText.setOnClickListener { dismiss() }
    }

    private fun applySpannedSubtitle() {
        val part1 = context.getString(R.string.promote_guide_subject_title)
        val part2 = context.getString(R.string.promote_guide_motion_title)
        val part3 = context.getString(R.string.promote_guide_scene_title)
        val part4 = context.getString(R.string.promote_guide_style_shot)

        // 拼接文本：part1 + " + " + part2 + " + " + part3 + " + " + part4
        val text = "$part1 + $part2 + $part3 + $part4"
        val spannableString = SpannableString(text)

        // 为每个部分设置单独的颜色
        // part1: #E91E63
        val start1 = text.indexOf(part1)
        // Each span runs from the first occurrence of its part to that start plus its length, end
        // exclusive; with a 2-character part1 and the 3-character " + " separator, part2 starts at
        // index 5.
        val end1 = start1 + part1.length
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of a span from taking its color.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#E91E63")), start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // part2: #FFC107
        val start2 = text.indexOf(part2)
        val end2 = start2 + part2.length
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#FFC107")), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // part3: #4CAF50
        val start3 = text.indexOf(part3)
        val end3 = start3 + part3.length
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#4CAF50")), start3, end3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // part4: #9E9E9E
        val start4 = text.indexOf(part4)
        val end4 = start4 + part4.length
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#9E9E9E")), start4, end4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.valueText.text = spannableString
    }

    /**
     * Each label is looked up by ID and skipped if absent; only the subject, motion and scene
     * labels are set, each as "• title:".
     */
    private fun bindBulletLabels() {
        val part1 = context.getString(R.string.promote_guide_subject_title)
        binding.root.findViewById<TextView>(R.id.tv_subject)?.apply {
            text = "• $part1:"
        }

        val part2 = context.getString(R.string.promote_guide_motion_title)
        binding.root.findViewById<TextView>(R.id.tv_motion)?.apply {
            text = "• $part2:"
        }

        val part3 = context.getString(R.string.promote_guide_scene_title)
        binding.root.findViewById<TextView>(R.id.tv_scene)?.apply {
            text = "• $part3:"
        }
    }

    private fun applyWindowLayout() {
        window?.apply {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialogAnimation)
            val heightPx = context.resources.getDimensionPixelSize(R.dimen.promote_guide_dialog_height)
            // The dialog is bottom-anchored and full width, with its height read from the
            // promote_guide_dialog_height dimension, and uses the BottomDialogAnimation window
            // animation.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)
        }
    }
}
