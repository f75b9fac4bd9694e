package com.calnonex.component.base.component.blur

/** The blur engine's settings; the engine is not in the build. */
interface IBlurConfig
