package com.calnonex.component.base.component.text

import android.content.Context
import android.graphics.Bitmap

/** Gives the dynamic texts the app's text textures by name. */
interface ITextureDelegate {
    fun getBitmap(context: Context, texture: String?): Bitmap?
}
