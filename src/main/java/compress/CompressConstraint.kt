/*
 * Contract for one image compression rule: checks a file, then transforms it.
 */
package compress

import java.io.File

interface CompressConstraint {
    fun accepts(imageFile: File): Boolean
    fun compress(imageFile: File): File
}
