package res

import com.mivii.mvlite.editor.R

/** Layouts of the my-story list's rows (BaseStoryAdapter): portrait, square and wide. */
object Layouts {
    @JvmField val itemStory: Int = R.layout.item_story
    @JvmField val itemStorySquare: Int = R.layout.item_story_square
    @JvmField val itemStoryWide: Int = R.layout.item_story_wide
}
