package com.calnonex.text.component.model

/** What the touch on a dynamic text view is doing. */
enum class EventType {
    NONE, MOVE, SCALE, EDIT, DELETE
}
