package com.cydelor.base.bean

import model.StoryItem

/**
 * A story of the my-story page: its folder and json, or for a saved video [extra] (the video file,
 * ratio and template), with the thumbnail and the video's width to height ratio.
 */
class StoryConfig(
    val rootPath: String,
    val jsonPath: String,
    val extra: MvClt?,
    val thumbPath: String?,
    val videoRatio: Float,
) : StoryItem
