package com.cydelor.host

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import com.cydelor.base.bean.TemplateExtra
import com.cydelor.base.bean.TemplateItem
import java.io.File
import java.time.Duration

/** A small grey JPEG named [name] in the app's cache, as a picked photo. */
fun cachedPicture(name: String): String =
    File(ApplicationProvider.getApplicationContext<Application>().cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }.path

/** The editor as the pre-edit page opens it with the gallery's pick [picked], for the content stand-in's template [templateId]. */
fun openEditor(templateId: Int = 202, picked: String = cachedPicture("picked.jpg")): Activity {
    val template = TemplateItem(id = templateId, resId = templateId, packageUrl = "/template/package/$templateId.zip", extraObject = TemplateExtra(videoRatio = "9:16"))
    AppHost.launch(
        AppHost.intentFor("/gallery/preedit")
            .putExtra("key_mv_entry_info", template as Parcelable)
            .putExtra("compound_resource", picked)
    )
    return AppHost.launch(AppHost.awaitNextPage(Duration.ofSeconds(30))!!)
}
