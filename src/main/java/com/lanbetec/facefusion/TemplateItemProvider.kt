/*
 * Reads the view model's templateItem anew on each call, so callers see its current value.
 */
package com.lanbetec.facefusion

import com.cydelor.base.bean.TemplateItem

class TemplateItemProvider(
    private val viewModel: FaceFusionViewModel,
) : () -> TemplateItem? {
    override fun invoke(): TemplateItem? = viewModel.templateItem
}
