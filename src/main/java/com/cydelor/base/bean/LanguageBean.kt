package com.cydelor.base.bean

/**
 * One language of the language lists (the JSON files under assets/language): t is its name in that language,
 * st its English name, c its code ("en", "hi", ...).
 */
data class LanguageBean(
    var t: String? = null,
    var st: String? = null,
    var c: String? = null
)
