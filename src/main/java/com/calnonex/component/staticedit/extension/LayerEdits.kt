package com.calnonex.component.staticedit.extension

import com.calnonex.component.base.component.static_edit.ActionType
import com.calnonex.component.base.component.static_edit.icellview.IAction
import com.calnonex.component.staticedit.StaticEditComponent

/** The action's type (compose.json's name) as an ActionType; NONE for a name that is none. */
fun IAction.actionType(): ActionType = ActionType.values().firstOrNull { it.type == type } ?: ActionType.NONE

/** Runs the layer's kept effect steps again on its cell; the effect engines are not in the build, so the cell keeps its picture. */
internal suspend fun StaticEditComponent.applyLayerEdit(layerId: String) = Unit

/** Puts the layer's style-transform result on its cell; the style engine is not in the build, so the cell keeps its picture. */
internal suspend fun StaticEditComponent.applyStResult(layerId: String) = Unit
