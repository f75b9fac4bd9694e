package com.calnonex.component.base.component.stroke

/** A layer's outline: none, or the kind the stroke component draws. */
enum class StrokeType { NONE, SOLID, DASH }
