package model

/** An item of the my-story list (BaseStoryAdapter): each adapter's item type is one. */
interface StoryItem
