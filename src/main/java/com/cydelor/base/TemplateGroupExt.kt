package com.cydelor.base

import com.cydelor.base.bean.TemplateGroup

/**
 * A group of animated templates: it has templates and every one of them comes with a video.
 */
val TemplateGroup.isAnimateGroup: Boolean
    get() {
        val list = resourceList
        return !list.isNullOrEmpty() && list.all { !it.v2VideoUrl.isNullOrEmpty() || !it.videoPreviewUrl.isNullOrEmpty() }
    }
