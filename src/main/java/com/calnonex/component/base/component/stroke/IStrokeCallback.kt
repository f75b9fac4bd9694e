package com.calnonex.component.base.component.stroke

/** What the stroke engine reports to its page; the engine is not in the build. */
interface IStrokeCallback
