package com.cydelor.base.bean

import com.calnonex.component.base.component.static_edit.ActionType

/** The action types of each ActionsItem category, as the template names them. */
internal val actionTypeSkyList = listOf(ActionType.SKY, ActionType.SEGMENT_SKY, ActionType.SKY_FILTER).map { it.type }
internal val actionTypeFaceList = listOf(ActionType.FACE, ActionType.SEGMENT_FACE, ActionType.ROI_SEGMENT_FACE).map { it.type }
internal val actionTypeBodyList = listOf(ActionType.BODY).map { it.type }
internal val actionTypeCutOutList = listOf(ActionType.CUTOUT, ActionType.SEGMENT, ActionType.ROI_SEGMENT, ActionType.VIDEO_SEGMENT).map { it.type }
