package com.lanbetec.camera

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.cydelor.host.AppHost
import com.cydelor.host.DeviceMedia
import com.cydelor.host.idleUntil
import com.cydelor.host.resetTapGuard
import com.lanbetec.video.VideoCaptureHelper
import com.mivii.mvlite.editor.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CameraActivityTest {

    private lateinit var pictures: File

    @Before
    fun setUp() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            .grantPermissions(Manifest.permission.CAMERA)
        // The media store lists the whole shared storage, as on a device, so Pictures is in it.
        val storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).parentFile
        pictures = File(DeviceMedia.install(storage), Environment.DIRECTORY_PICTURES)
        resetTapGuard()
    }

    private fun capture(page: Activity): View {
        page.findViewById<View>(R.id.capture_button).performClick()
        val photo = page.findViewById<View>(R.id.photo_preview)
        val image = photo.findViewById<ImageView>(R.id.preview_image)
        idleUntil("the captured photo") { image.drawable != null }
        assertEquals(View.VISIBLE, photo.visibility)
        // Only Retake and Use stay over the photo.
        for (id in listOf(R.id.close_button, R.id.capture_button, R.id.switch_button, R.id.lens_hint)) {
            assertEquals(View.GONE, page.findViewById<View>(id).visibility)
        }
        return photo
    }

    @Test
    fun `a confirmed photo is saved upright in Pictures and returned`() {
        val page = AppHost.launch(AppHost.intentFor("/gallery/camera"))
        capture(page)
        page.findViewById<View>(R.id.confirm_button).performClick()
        idleUntil("the page to finish") { page.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        val uri = shadowOf(page).resultIntent.data!!
        assertEquals(pictures, File(uri.path!!).parentFile)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        page.contentResolver.openInputStream(uri)!!.use { BitmapFactory.decodeStream(it, null, bounds) }
        // The lens stores the picture a quarter turn round; turned by its EXIF, it has the view finder's shape.
        val finder = page.findViewById<View>(R.id.view_finder)
        assertTrue(finder.width < finder.height)
        assertEquals(finder.width to finder.height, bounds.outWidth to bounds.outHeight)
        assertEquals(uri.path, VideoCaptureHelper.getCapturePhoto()!!._data)
    }

    @Test
    fun `retake returns to the camera and closing then saves nothing`() {
        val page = AppHost.launch(AppHost.intentFor("/gallery/camera"))
        val photo = capture(page)
        page.findViewById<View>(R.id.retake_button).performClick()
        assertEquals(View.INVISIBLE, photo.visibility)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.capture_button).visibility)

        page.findViewById<View>(R.id.close_button).performClick()
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).resultCode)
        assertEquals(emptyList<String>(), pictures.list().orEmpty().toList())
    }
}
