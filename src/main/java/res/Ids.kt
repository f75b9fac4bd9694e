package res

import com.mivii.mvlite.editor.R

/** View ids that the my-story list (BaseStoryAdapter) reads by name. */
object Ids {
    @JvmField val storyThumb: Int = R.id.story_thumb
    @JvmField val storyDelete: Int = R.id.story_delete
}
