/*
 * A TemplatesViewHolder subtype that adds only a private page tag.
 */
package com.cydelor.home.main.adapter

import android.view.View

class SmallTemplateViewHolder(itemView: View) : TemplatesViewHolder(itemView) {

    private val pageTag: String = "Home_SmallTemplates"
}
