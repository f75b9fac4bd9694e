/*
 * Parses a date-time string with a numeric zone offset into a ZonedDateTime, returning null below
 * API 26, where java.time is not available.
 */
package app.datetime

import android.os.Build
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

object IsoDateParser {
    fun parseIsoDate(isoDate: String): ZonedDateTime? {
        val isOreoOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        return if (isOreoOrHigher) {
            val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ")
            // ZonedDateTime.parse throws DateTimeParseException for text that does not match the
            // pattern, so the only null result comes from the API check.
            ZonedDateTime.parse(isoDate, formatter)
        } else {
            null
        }
    }
}
