package com.cydelor.common.ui.bean

/** The transform state that the sticker editor keeps with a sticker item (StickerItem.setTransBean). */
class CtrlTransBean
