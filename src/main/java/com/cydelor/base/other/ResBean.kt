package com.cydelor.base.other

/** One resource that a template depends on (its resDep entries): its name and its type id. */
class ResBean(val path: String? = null, val type: String? = null)
