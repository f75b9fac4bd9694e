package ui.geometry

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

/**
 * Returns a new [Rect] whose top-left corner is at [offset] and whose extent is [size].
 */
fun fromOffsetSize(offset: Offset, size: IntSize): Rect = Rect(
  offset.x, offset.y,
  offset.x + size.width,
  offset.y + size.height,
)
