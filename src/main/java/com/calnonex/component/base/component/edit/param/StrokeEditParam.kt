package com.calnonex.component.base.component.edit.param

/** A layer's stroke settings that the stroke engine draws from; the engine is not in the build. */
class StrokeEditParam
