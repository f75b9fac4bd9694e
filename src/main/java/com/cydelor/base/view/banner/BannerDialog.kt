/*
 * newInstance packs the group into the fragment's arguments, and show(manager, next) stores the
 * follow-up step before showing. onViewCreated reads the group back, loads its detail image with
 * Glide, and gives the image and the confirm button one listener that routes and then dismisses.
 * Every way out ends in onDismiss, which hands control to the stored step.
 */
package com.cydelor.base.view.banner

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.bumptech.glide.Glide
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateGroup
import com.mivii.mvlite.editor.R

/**
 * The home page's banner dialog: the banner group's detail image; the image or "Try it" opens the
 * group's promotion page, and close just closes. The runnable given to [show] runs once the dialog
 * is gone, so the home page's dialog queue moves on.
 */
class BannerDialog : DialogFragment() {

    /**
     * Set only by show(manager, next); it lives in this instance, not in the arguments.
     */
    private var onGone: Runnable? = null

    companion object {
        private const val KEY_GROUP = "banner_group"

        fun newInstance(group: TemplateGroup): BannerDialog {
            return BannerDialog().apply {
                // The group travels in the arguments, which the fragment manager restores when it
                // recreates the fragment.
                arguments = Bundle().apply { putParcelable(KEY_GROUP, group) }
            }
        }
    }

    fun show(manager: FragmentManager, next: Runnable) {
        onGone = next
        show(manager, "BannerDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate, before the dialog is built, so the full-screen style applies.
        setStyle(STYLE_NORMAL, R.style.HomedlgFullScreenDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.homedlg_dialog_banner, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        @Suppress("DEPRECATION")
        val group = arguments?.getParcelable<TemplateGroup>(KEY_GROUP)
        val image = view.findViewById<ImageView>(R.id.iv_banner)
        Glide.with(this).load(group?.detailImgUrl).into(image)
        val open = View.OnClickListener {
            val activity = activity
            // With no group or no host activity nothing opens, but the dialog still closes.
            if (group != null && activity != null) {
                ArouterHolder.getInstance().build("/home/promotion")
                    .withParcelable("intent_extra_key_promotion", group)
                    .navigate(activity)
            }
            dismissAllowingStateLoss()
        }
        image.setOnClickListener(open)
        view.findViewById<View>(R.id.btn_confirm).setOnClickListener(open)
        view.findViewById<View>(R.id.btn_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Cleared before it runs, so a second dismiss cannot start the queue's next step twice.
        val next = onGone
        onGone = null
        next?.run()
    }
}
