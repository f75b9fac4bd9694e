package com.calnonex.component.base.component.text

/** A dynamic text put over the video; the player draws it into the frames. */
interface IDynamicTextView
