/*
 * Stand-in for the cloud algorithm SDK's style request (a server-side style engine that is not
 * served). It applies no style: a request answers the picture it was sent as the styled one, and
 * fails (with no error code) when there is no picture. Only the members the app calls are here.
 */
package cloudalgo

import android.content.Context
import android.graphics.Bitmap
import com.cydelor.ai.constants.CloudErrorCode

object CloudAlgoRequest {

    class Result(private val data: Bitmap?, private val errorCode: CloudErrorCode? = null) {
        fun isSuccess(): Boolean = data != null
        fun getData(): Bitmap? = data
        fun getErrorCode(): CloudErrorCode? = errorCode
    }

    @JvmStatic
    fun requestStyle(
        context: Context, bitmap: Bitmap?, styleName: String, params: Map<String, String>,
        path: String,
    ): Result? = Result(bitmap)
}
