/*
 * Subclass of LevelPlayMediaView that adds no behaviour of its own. Its three constructors pass
 * the context, the attributes and the default style attribute straight to the matching super
 * constructors, so the view can be built in code or inflated from XML.
 */
package com.ironsource

import android.content.Context
import android.util.AttributeSet
import com.ironsource.mediationsdk.ads.nativead.LevelPlayMediaView

class ll : LevelPlayMediaView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
