/*
 * Holds the path of a styled image, or null, together with the error code the cloud request
 * reported.
 */
package com.lanbetec.preload

import com.cydelor.ai.constants.CloudErrorCode

data class CloudEffectResult(
    val effectPath: String? = null,
    var errorCode: CloudErrorCode? = null
)
