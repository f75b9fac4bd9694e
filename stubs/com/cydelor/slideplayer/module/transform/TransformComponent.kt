/*
 * Stand-in for the slide player engine's transform component, which fits a template's trigger
 * (trigger.json) to the layers for the native player. The stand-in player reads no trigger: the
 * trigger stays as it was read.
 */
package com.cydelor.slideplayer.module.transform

import android.app.Application
import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer
import com.calnonex.component.base.component.transform.ITransformComponent

class TransformComponent(private val application: Application) : ITransformComponent {
    override fun updateTrigger(elements: List<IStaticElement>, layers: List<ILayer>, trigger: TriggerBean, resPath: String) = Unit

    override fun setAeTextConfig(layers: List<ILayer>, trigger: TriggerBean) = Unit
}
