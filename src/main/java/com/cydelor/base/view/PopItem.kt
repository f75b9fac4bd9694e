package com.cydelor.base.view

/** One action of a popup menu: its kind ([type]) and what it carries (a click listener). */
data class PopItem(val type: Int, val payload: Any?)
