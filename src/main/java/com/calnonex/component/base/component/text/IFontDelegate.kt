package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Typeface

/** Gives the dynamic texts the app's fonts by name. */
interface IFontDelegate {
    fun getTypeface(context: Context, font: String?): Typeface?
    fun getTypefacePath(font: String?): String?
}
