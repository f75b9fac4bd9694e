package com.calnonex.component.base

/** The settings an effect component is configured with; the engines that read them are not in the build. */
interface EffectConfig
