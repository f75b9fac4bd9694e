package com.calnonex.component.base.component.sticker

/** A sticker put over the video; the player draws it into the frames. */
interface IStickerView
