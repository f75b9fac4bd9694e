/*
 * Supplies a designer callback that always returns null.
 */
package com.lanbetec.facefusion

import com.cydelor.base.bean.DesignerBean

object NullDesignerProvider : () -> DesignerBean.Designer? {
    override fun invoke(): DesignerBean.Designer? = null
}
