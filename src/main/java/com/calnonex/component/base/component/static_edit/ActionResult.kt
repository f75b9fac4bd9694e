package com.calnonex.component.base.component.static_edit

import com.calnonex.component.base.component.static_edit.icellview.IAction

/** How one action on a layer ended; a cloud action carries the server's answer code. */
class ActionResult(val success: Boolean, val action: IAction?, val cloudAlgoResult: CloudAlgoResult? = null)

/** A cloud effect's answer: its error code (CloudErrorCode values) when it failed. */
class CloudAlgoResult(val errorCode: Int? = null)

/** A layer's filter: its file and strength (0 to 1). */
class FilterEditParam(val filterPath: String, val filterStrength: Float)

/** How strictly the effects must succeed before the template counts as ready. */
enum class ProcessMode { STRICT, LOOSE }
