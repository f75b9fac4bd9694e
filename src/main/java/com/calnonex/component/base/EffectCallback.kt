package com.calnonex.component.base

import com.calnonex.component.base.component.filter.IFilterCallback

/**
 * What an effect component (filter, makeup, multi exposure, neon, split colours) reports to the
 * view it renders in: the filter component's callback under the name the effect interfaces use.
 */
typealias EffectCallback = IFilterCallback
