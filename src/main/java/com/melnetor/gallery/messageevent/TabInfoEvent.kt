package com.melnetor.gallery.messageevent

/** A tab of the gallery was shown: its name and type (0 all media, 1 videos, 2 photos). */
class TabInfoEvent(val tabName: String, val tabType: Int)
