package com.calnonex.component.base.component.res.news

/** A server resource category. */
class Category(val id: Int = 0, val name: String? = null)
