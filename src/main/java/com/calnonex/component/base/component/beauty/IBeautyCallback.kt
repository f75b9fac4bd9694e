package com.calnonex.component.base.component.beauty

/** What the beauty engine reports to its page; the engine is not in the build. */
interface IBeautyCallback
