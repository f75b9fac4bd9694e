/*
 * Keeps a copy of the groups and shows each group's name as one centered text page. bindMusicPager
 * makes page changes here move the track pager, which mirrors them back through its own bind, and
 * the step methods move one page at a time within bounds.
 */
package com.cydelor.edit.cloudmusic

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.cydelor.base.bean.MusicCateBean

/**
 * The cloud music page's group strip: one page per group (its name), kept in step with the track
 * pager below it.
 */
class TopGroupViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    private val groups = ArrayList<MusicCateBean>()

    /**
     * Returns the live list, so its contents change on the next setGroups or release.
     */
    fun groups(): List<MusicCateBean> = groups

    fun setGroups(list: List<MusicCateBean>) {
        groups.clear()
        groups.addAll(list)
        adapter = ViewsPagerAdapter(groups.map { group ->
            TextView(context).apply {
                text = group.defaultGroupName
                gravity = Gravity.CENTER
            }
        })
    }

    fun bindMusicPager(musicPager: MusicListViewPager) {
        addOnPageChangeListener(object : SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (musicPager.currentItem != position) musicPager.currentItem = position
            }
        })
    }

    fun scrollToPrevious() {
        // Each step stays between 0 and the last group; with no groups, scrollToNext does nothing.
        if (currentItem > 0) currentItem -= 1
    }

    fun scrollToNext() {
        if (currentItem < groups.size - 1) currentItem += 1
    }

    fun release() {
        clearOnPageChangeListeners()
        adapter = null
        groups.clear()
    }
}

/** A pager over ready-made views, one page each. */
internal class ViewsPagerAdapter(private val views: List<View>) : PagerAdapter() {
    override fun getCount(): Int = views.size

    /**
     * Pages are the views themselves, so the key is compared by identity.
     */
    override fun isViewFromObject(view: View, item: Any): Boolean = view === item

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        views[position].also { container.addView(it) }

    /**
     * Removing the view lets the pager add the same instance again later, because a view can have
     * only one parent.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }
}
