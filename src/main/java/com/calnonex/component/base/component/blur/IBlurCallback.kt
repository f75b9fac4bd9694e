package com.calnonex.component.base.component.blur

/** What the blur engine reports to its page; the engine is not in the build. */
interface IBlurCallback
