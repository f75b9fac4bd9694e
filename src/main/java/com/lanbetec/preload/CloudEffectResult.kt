package com.lanbetec.preload

import com.ufoto.compoent.cloudalgo.common.CloudErrorCode

data class CloudEffectResult(
    val effectPath: String? = null,
    var errorCode: CloudErrorCode? = null
)
