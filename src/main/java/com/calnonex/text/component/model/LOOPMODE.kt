package com.calnonex.text.component.model

/** How a dynamic text's loop phase lasts: once over the text's duration, or repeated. */
enum class LOOPMODE {
    ONCE, INFINITE
}
