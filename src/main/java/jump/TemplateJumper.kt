package jump

import android.app.Activity
import com.cydelor.base.ArouterHolder
import com.cydelor.base.bean.TemplateItem
import com.cydelor.base.util.RouteNavigator

/**
 * Starts making a video from a template: the gallery opens to pick the photos for it, and the
 * editor follows from there.
 */
object TemplateJumper {
    fun toEdit(item: TemplateItem, activity: Activity) {
        val postcard = ArouterHolder.getInstance().build("/gallery/gallery")
            .withInt("key_gallery_opt", 3)
            .withParcelable("key_gallery_template", item)
        RouteNavigator.navigate(postcard, activity)
    }
}
