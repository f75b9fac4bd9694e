/*
 * Extension functions giving a TemplateItem's cover URL and display name, turning a null source
 * value into an empty string.
 */
package com.cydelor.home.main.adapter

import com.cydelor.base.TemplateIdentifier
import com.cydelor.base.bean.TemplateItem

fun TemplateItem.coverUrl(): String = this.coverUrlOrEmpty()

fun TemplateItem.displayName(): String = this.nameOrEmpty()

private fun TemplateItem.coverUrlOrEmpty(): String {
    return this.v2PreviewUrl ?: ""
}

private fun TemplateItem.nameOrEmpty(): String {
    // The name comes from TemplateIdentifier.getName, with null mapped to an empty string.
    return TemplateIdentifier.getName(this) ?: ""
}
