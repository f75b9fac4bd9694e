@file:JvmName("ToolsResponseKt")

package com.cydelor.base.bean

/**
 * Gives false when extraObject is null. Otherwise it is true only for category 1401 or 1402.
 */
fun TemplateItem.isAiTool(): Boolean {
    return (this.extraObject?.category == 1402 || this.extraObject?.category == 1401)
}

/** The category of the AI video templates (1414), whose pages report "aivideo" events. */
fun Int.isAiVideo(): Boolean = this == 1414

/**
 * groupId fills both id arguments and shopImgUrl is passed twice. The extra value is set only when
 * groupName is Custom_Ai_Video.
 */
fun AiTool.transform(): TemplateItem {
    return TemplateItem(groupId, groupId, 0L, showName, 0, 0, shopImgUrl, shopImgUrl, null, null, null, null,
            videoPreviewUrl, 0, 0, "1", 99999, 0, "", 0, 0, 0, "", TemplateExtra("4:3", null, 0, null, groupType, null, null, null, null,
            if (groupName == "Custom_Ai_Video") "6209" else null, null, null, null, null, null, null, null, false, null, null, null),
            null, "", 1, 0, null, 0, "", groupName)
}

/** A tool group of the template list as one item; groupName stays last so clicks can match on it. */
fun ToolGroup.transform(): TemplateItem {
    return TemplateItem(groupId, groupId, 0L, showName, 0, 0, smallImgUrl, smallImgUrl, null, null, null, null,
            videoPreviewUrl, 0, 0, "1", 99999, 0, "", 0, 0, 0, "", TemplateExtra("4:3", null, 0, null, groupType, null, null, null, null,
            if (groupName == "Custom_Ai_Video") "6209" else null, null, null, null, null, null, null, null, false, null, null, null),
            null, "", 1, 0, null, 0, "", groupName)
}
