package errors

/** An ad load or show error: the code and message the channel reported. */
data class AdErrorInfo(val code: Int, val message: String)
