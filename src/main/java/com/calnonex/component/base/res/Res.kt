package com.calnonex.component.base.res

/** A makeup material that the makeup engine renders; the engine is not in the build. */
interface Res
