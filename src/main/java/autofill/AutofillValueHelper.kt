/*
 * Wraps ViewStructure and AutofillValue calls in one object marked for API level M, so callers set
 * autofill ids, types and hints and check value kinds through plain functions.
 */
package autofill

import android.os.Build
import android.view.ViewStructure
import android.view.autofill.AutofillId
import android.view.autofill.AutofillValue
import androidx.annotation.RequiresApi

@RequiresApi(Build.VERSION_CODES.M)
internal object AutofillValueHelper {
    /**
     * The child's id is the parent's autofill id plus a virtual index.
     */
    fun setAutofillId(structure: ViewStructure, parent: AutofillId, virtualId: Int) =
        structure.setAutofillId(parent, virtualId)

    fun setAutofillType(structure: ViewStructure, type: Int) = structure.setAutofillType(type)

    fun setAutofillHints(structure: ViewStructure, hints: Array<out String>) =
        structure.setAutofillHints(hints)

    fun getAutofillId(structure: ViewStructure) = structure.autofillId

    fun isDate(value: AutofillValue): Boolean = value.isDate

    /**
     * The platform throws when the value is not text, so check isText first.
     */
    fun getTextValue(value: AutofillValue): CharSequence = value.textValue

    fun isList(value: AutofillValue): Boolean = value.isList

    fun isText(value: AutofillValue): Boolean = value.isText

    fun isToggle(value: AutofillValue): Boolean = value.isToggle
}
