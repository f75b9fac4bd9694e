package com.lanbetec.facefusion

import kotlin.jvm.internal.Ref

/**
 * Overwrites the caller's shared holder with exportImageFor(path).
 */
fun PreviewFusionActivity.updateExportPath(
    exportPath: Ref.ObjectRef<String>,
    path: String
) {
    exportPath.element = exportImageFor(path)
}
