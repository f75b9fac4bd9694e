/*
 * Shows a full-screen list of languages in a two-column grid that cannot be cancelled, and reports
 * the user's pick or a close action to a listener. Callers pass the list and the selected code
 * through setData and the listener through setActionListener. The data can arrive before or after
 * the view exists, because refreshAdapter runs both from setData, once the list view is set, and
 * from onViewCreated. Tapping an item reports its title and code and dismisses the dialog. The
 * close button reports onClose and then either dismisses at once or, when the close animation is
 * enabled, plays the animation prepared in onCreate and dismisses when it ends.
 */
package com.cydelor.base.dialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.cydelor.base.Anims
import com.cydelor.base.Ids
import com.cydelor.base.Layouts
import com.cydelor.base.Styles
import com.cydelor.base.bean.LanguageBean
import com.cydelor.base.view.MaxHeightRecyclerView

class LanguageDialog() : DialogFragment() {

    companion object

    private var languages: List<LanguageBean>? = null
    private var selectedCode: String? = null
    /**
     * This is set only by the secondary constructor. When it is true, onCreate prepares
     * closeAnimation and the close button animates before the dialog dismisses.
     */
    private var playCloseAnim = false
    /**
     * This starts empty. startCloseAnimation adds the loaded animation, so it holds an animation
     * only after onCreate has run with playCloseAnim true.
     */
    private val closeAnimation = AnimationSet(false)
    /**
     * This stays null until onViewCreated. setData checks it, so the adapter is touched only once
     * the list view exists.
     */
    private var recyclerView: MaxHeightRecyclerView? = null

    private var listener: LanguageSelectListener? = null

    constructor(playAnim: Boolean) : this() {
        playCloseAnim = playAnim
    }

    interface LanguageSelectListener {
        fun onLanguageSelected(name: String?, code: String?)
        fun onClose()
    }

    private fun startCloseAnimation() {
        val anim = AnimationUtils.loadAnimation(context, Anims.dialogClose)
        closeAnimation.addAnimation(anim)
        // fillAfter keeps the animation's final state after it ends, so the content does not jump
        // back before the dismiss takes effect.
        closeAnimation.fillAfter = true
        closeAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss
                // throws if the fragment state has already been saved.
                dismissAllowingStateLoss()
            }

            override fun onAnimationRepeat(animation: Animation?) {

            }
        })
    }

    private fun onCloseClicked(root: View, v: View) {
        listener?.onClose()
        if (playCloseAnim) {
            root.findViewById<FrameLayout>(Ids.contentLayout).setBackgroundColor(Color.TRANSPARENT)
            root.findViewById<FrameLayout>(Ids.contentLayout).startAnimation(closeAnimation)
        } else {
            dismissAllowingStateLoss()
        }
    }

    private fun refreshAdapter() {
        // The first call creates the adapter, and later calls redraw every item. This works
        // because the adapter reads languages and selectedCode directly from the dialog on each
        // bind.
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = LanguageAdapter()
        } else {
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    fun setData(language: List<LanguageBean>?, selected: String?) {
        this.languages = language
        this.selectedCode = selected
        if (recyclerView != null) {
            refreshAdapter()
        }
    }

    fun setActionListener(actionListener: LanguageSelectListener) {
        this.listener = actionListener
    }

    private inner class LanguageAdapter : RecyclerView.Adapter<LanguageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(Layouts.languageItem, parent, false)
            return LanguageViewHolder(root)
        }

        override fun getItemCount(): Int {
            // A null list counts as zero items, so onBindViewHolder is not called while languages
            // is null, which is what the non-null assertion below relies on.
            return languages?.size ?: 0
        }

        override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
            val language = languages!![position]
            holder.titleView.text = language.t
            holder.subTitleView.text = language.st
            // An item with a null code is never shown as selected, even when selectedCode is also
            // null. Otherwise the codes must be equal: an item with code "en" and a selectedCode
            // of "en" is selected.
            val isSelected = language.c != null && (language.c == selectedCode)
            holder.itemView.isSelected = isSelected
            // The click listener is set again on every bind, so a recycled view always reports the
            // language it currently shows.
            holder.itemView.setOnClickListener {
                onItemClicked(language, it)
            }
        }

        private fun onItemClicked(language: LanguageBean, v: View) {
            // The listener receives the title and code before the dialog is dismissed.
            listener?.onLanguageSelected(language.t, language.c)
            dismissAllowingStateLoss()
        }

    }

    private inner class LanguageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val titleView: TextView = v.findViewById(Ids.tvTitle)
        val subTitleView: TextView = v.findViewById(Ids.tvSubTitle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style has to be set in onCreate, because DialogFragment applies it when it creates
        // the dialog, which happens later.
        setStyle(STYLE_NORMAL, Styles.fullScreenDialog)
        if (playCloseAnim) {
            startCloseAnimation()
        }
        // On a DialogFragment this disables both the back key and outside touches, leaving the
        // close button and item taps as the ways to leave.
        setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Layouts.languageDialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(Ids.closeButton).setOnClickListener {
            onCloseClicked(view, it)
        }
        recyclerView = view.findViewById(Ids.languageList)
        // The list is laid out in two columns that scroll vertically.
        recyclerView?.layoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)
        refreshAdapter()
    }
}
