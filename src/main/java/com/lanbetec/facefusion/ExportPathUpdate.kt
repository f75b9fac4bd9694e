package com.lanbetec.facefusion

import kotlin.jvm.internal.Ref

/**
 * Overwrites the caller's shared holder with saveImage(path).
 */
fun PreviewFusionActivity.updateExportPath(
    exportPath: Ref.ObjectRef<String?>,
    path: String
) {
    exportPath.element = saveImage(path)
}
