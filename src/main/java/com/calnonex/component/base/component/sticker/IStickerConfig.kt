package com.calnonex.component.base.component.sticker

/** A saved sticker that the sticker engine restores; the engine is not in the build. */
interface IStickerConfig
