package com.calnonex.text.component.widget

import android.view.ViewGroup
import com.calnonex.component.base.component.SimpleDyTextCallback
import com.calnonex.component.base.component.text.IDynamicTextConfig
import com.calnonex.component.base.component.text.IDynamicTextView
import com.calnonex.component.staticedit.StaticModelUtil

/**
 * Places a text view that the component restored from a config once its text is laid out: at the
 * config's matrix, else at its constraints in the container, else in the container's middle.
 */
internal class DynamicTextComponentCallback(
    private val config: IDynamicTextConfig,
    private val container: ViewGroup,
    private val textView: IDynamicTextView,
    private val view: IDynamicTextView
) : SimpleDyTextCallback {

    override fun conditionReady() {
        val matrix = config.textMatrixValue
        if (!android.graphics.Matrix().apply { setValues(matrix) }.isIdentity) {
            textView.setTextMatrix(matrix)
        } else if (config.constraints != null) {
            (view as DynamicTextView).setOriginPoint(StaticModelUtil.getTextOriginPoint(config, container.width, container.height))
        } else {
            textView.moveToCenter()
        }
    }
}
