/*
 * Forwards child creation, geometry and resource ids to a ViewStructure, in an object marked for
 * API level M.
 */
package autofill

import android.os.Build
import android.view.ViewStructure
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal object ViewStructureHelper {
    /**
     * Adds count child slots and returns the index of the first new one, which newChildStructure
     * then fills.
     */
    fun addChildren(structure: ViewStructure, count: Int) = structure.addChildCount(count)
    fun newChildStructure(structure: ViewStructure, index: Int) =
        structure.newChild(index)
    /**
     * Position, scroll offset and size are passed in that order.
     */
    fun setDimensions(
        structure: ViewStructure,
        left: Int,
        top: Int,
        scrollX: Int,
        scrollY: Int,
        width: Int,
        height: Int
    ) = structure.setDimens(left, top, scrollX, scrollY, width, height)
    fun setViewId(
        structure: ViewStructure,
        id: Int,
        packageName: String?,
        typeName: String?,
        entryName: String?
    ) = structure.setId(id, packageName, typeName, entryName)
}
