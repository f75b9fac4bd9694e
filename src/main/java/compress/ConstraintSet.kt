/*
 * Collects compression rules in the order they are added, with helpers that build each concrete
 * rule from plain parameters.
 */
package compress

import android.graphics.Bitmap

class ConstraintSet {
    private val mConstraints: MutableList<CompressConstraint> = ArrayList()
    fun add(constraint: CompressConstraint) {
        mConstraints.add(constraint)
    }

    /**
     * With no arguments this adds a 612×816 downsample re-encoded as JPEG at quality 80.
     */
    fun addResize(
        width: Int = 612,
        height: Int = 816,
        format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG,
        quality: Int = 80
    ) {
        add(ResizeConstraint(width, height, format, quality))
    }

    fun addFormat(format: Bitmap.CompressFormat) {
        add(FormatConstraint(format))
    }

    fun addSize(maxFileSize: Long, stepSize: Int = 10, maxIteration: Int = 10) {
        add(SizeConstraint(maxFileSize, stepSize, maxIteration))
    }

    fun addResolution(width: Int, height: Int) {
        add(ResolutionConstraint(width, height))
    }

    /**
     * Hands back the same backing list, not a copy, so later add calls show up through a list
     * already returned.
     */
    fun getConstraints(): List<CompressConstraint> {
        return mConstraints
    }
}
