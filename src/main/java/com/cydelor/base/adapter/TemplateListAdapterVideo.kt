package com.cydelor.base.adapter

import com.cydelor.base.bean.TemplateItem

/**
 * The grid of a group whose templates have preview videos: a cover shows the preview video's first
 * frame (Glide takes it from the video), else the template's image.
 */
class TemplateListAdapterVideo(
    data: List<TemplateItem>,
    onClick: (Int, TemplateItem) -> Unit,
) : TemplateListAdapter(data, onClick) {
    override fun coverOf(item: TemplateItem): String? = item.videoPreviewUrl ?: super.coverOf(item)
}
