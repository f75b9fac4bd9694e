// Stand-in for IronSource LevelPlay's native media view: the frame a native ad's media goes in.
package com.ironsource.mediationsdk.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class LevelPlayMediaView : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
