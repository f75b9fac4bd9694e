/*
 * Exposes a template item's icon URL under a file-private styleCover name.
 */
package com.cydelor.edit.aiphoto

import com.cydelor.base.bean.TemplateItem

private val TemplateItem.styleCover
    get() = iconUrl
