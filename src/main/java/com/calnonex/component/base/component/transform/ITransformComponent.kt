package com.calnonex.component.base.component.transform

import com.calnonex.component.base.component.static_edit.IStaticElement
import com.calnonex.component.base.component.static_edit.TriggerBean
import com.calnonex.component.base.component.static_edit.icellview.ILayer

/** Fits a template's trigger to the layers and elements that the editor holds. */
interface ITransformComponent {
    fun updateTrigger(elements: List<IStaticElement>, layers: List<ILayer>, trigger: TriggerBean, resPath: String)

    /** Puts the AE text layers' edited texts into the trigger. */
    fun setAeTextConfig(layers: List<ILayer>, trigger: TriggerBean)
}
