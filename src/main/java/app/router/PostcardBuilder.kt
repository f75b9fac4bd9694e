package app.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import com.cydelor.base.ArouterHolder
import com.cydelor.base.util.RouteNavigator

/**
 * One navigation request: the route path, the extras handed to the page, and the intent flags.
 * ArouterHolder.build creates it; RouteNavigator (or navigate here) opens the page.
 */
class PostcardBuilder(private val path: String) {
    private val extras = Bundle()
    var flags: Int = 0
        private set

    fun getPath(): String = path

    fun getExtras(): Bundle = extras

    fun withString(key: String, value: String?) = apply { extras.putString(key, value) }

    fun withInt(key: String, value: Int) = apply { extras.putInt(key, value) }

    fun withLong(key: String, value: Long) = apply { extras.putLong(key, value) }

    fun withFloat(key: String, value: Float) = apply { extras.putFloat(key, value) }

    fun withBoolean(key: String, value: Boolean) = apply { extras.putBoolean(key, value) }

    fun withParcelable(key: String, value: Parcelable?) = apply { extras.putParcelable(key, value) }

    fun withSerializable(key: String, value: java.io.Serializable?) = apply { extras.putSerializable(key, value) }

    fun withStringArrayList(key: String, value: ArrayList<String>?) = apply { extras.putStringArrayList(key, value) }

    fun withParcelableArrayList(key: String, value: ArrayList<out Parcelable>?) = apply { extras.putParcelableArrayList(key, value) }

    fun with(bundle: Bundle?) = apply { bundle?.let { extras.putAll(it) } }

    fun addFlags(flag: Int) = apply { flags = flags or flag }

    /**
     * The intent for this route, or null when no page is registered under the path.
     */
    fun toIntent(context: Context): Intent? {
        val className = ArouterHolder.getInstance().getPageClass(path) ?: return null
        return Intent().setClassName(context, className).putExtras(extras).addFlags(flags)
    }

    fun navigate(activity: Activity, finish: Boolean = false) {
        RouteNavigator.navigate(this, activity, finish)
    }
}
