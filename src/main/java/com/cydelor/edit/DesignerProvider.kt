/*
 * Supplies a designer on demand; this lambda returns null on every call.
 */
package com.cydelor.edit

import com.cydelor.base.bean.DesignerBean

val DesignerProvider: () -> DesignerBean.Designer? = { null }
