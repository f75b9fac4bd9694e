/* Stand-in for the render engine's sketch effect, a native renderer that is not in the tree; nothing in the tree calls it. */
package com.cydelor.render.module.sketch

import com.calnonex.component.base.IBaseComponent

class SketchComponent : IBaseComponent
