package com.cydelor.base.bean

/**
 * How the AI expand tool grows a picture: to a chosen aspect ratio, or by free margins on each
 * side. The tool's parameters send the mode as its ordinal.
 */
enum class ExpandMode {
    EXPAND_PROPORTION_MODE,
    EXPAND_FREE_MODE,
}
