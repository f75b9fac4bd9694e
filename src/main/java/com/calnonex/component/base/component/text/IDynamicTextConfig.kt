package com.calnonex.component.base.component.text

/** The setting of one dynamic text that the player draws. */
interface IDynamicTextConfig
