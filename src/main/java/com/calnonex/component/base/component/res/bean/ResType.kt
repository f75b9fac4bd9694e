package com.calnonex.component.base.component.res.bean

/** Resource types by the server's type id. */
enum class ResType(val id: Int) {
    FONT(1),
}
