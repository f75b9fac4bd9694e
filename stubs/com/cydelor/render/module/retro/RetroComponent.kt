/* Stand-in for the render engine's retro effect, a native renderer that is not in the tree; nothing in the tree calls it. */
package com.cydelor.render.module.retro

import com.calnonex.component.base.IBaseComponent

class RetroComponent : IBaseComponent
