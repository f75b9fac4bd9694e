package com.cydelor.base.bean

/**
 * A language list as the assets and the server give it: {"lg": [{"t": ..., "st": ..., "c": ...}]}.
 */
class LanguageConfig {
    var lg: List<LanguageBean>? = null
}
