package com.cydelor.facesegment

import android.content.Context
import android.widget.FrameLayout

/** The segment and blur components' view; nothing calls a member of its own. */
class SegmentComponentView(context: Context) : FrameLayout(context)
