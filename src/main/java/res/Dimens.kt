package res

import com.mivii.mvlite.editor.R

/** Dimensions that the my-story list (BaseStoryAdapter) reads by name. */
object Dimens {
    @JvmField val storyBottomMargin: Int = R.dimen.story_bottom_margin
    @JvmField val storyLastBottomMargin: Int = R.dimen.story_last_bottom_margin
}
