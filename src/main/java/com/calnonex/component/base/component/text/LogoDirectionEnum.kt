package com.calnonex.component.base.component.text

/** Where a dynamic text's logo sits beside its text: the layer's logo_location. */
enum class LogoDirectionEnum(val location: String) {
    LEFT("left"),
    RIGHT("right"),
    TOP("top"),
    BOTTOM("bottom")
}
