package com.calnonex.component.base.component.beauty

/** The beauty engine's settings; the engine is not in the build. */
interface IBeautyConfig
