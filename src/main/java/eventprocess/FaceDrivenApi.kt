package eventprocess

/**
 * Callbacks of the event process connection.
 */
interface FaceDrivenApi {
    interface FaceDrivenCallback {
        fun onServiceConnected()
    }
}
