package toast

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** Short toasts from any thread's caller context (the application context is used). */
object ToastUtil {
    @JvmStatic
    fun show(context: Context, @StringRes resId: Int) {
        show(context, context.getString(resId))
    }

    @JvmStatic
    fun show(context: Context, text: CharSequence?) {
        Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
    }
}
