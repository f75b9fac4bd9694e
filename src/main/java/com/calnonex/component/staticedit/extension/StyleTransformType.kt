package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionType

/** True for an action type (compose.json's name) that is one of the style transforms. */
fun isStyleTransformType(type: String?): Boolean = ActionType.STYLE_TYPES.any { it.type == type }
