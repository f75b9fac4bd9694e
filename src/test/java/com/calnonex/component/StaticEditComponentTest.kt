/*
 * Builds the static edit component from ComponentFactory on a template folder written at run time.
 * It then checks how the layers map to cell views and how a picked image lands in an editable
 * layer. The folder holds compose.json and a solid green frame.png. picture writes 40 by 60 solid
 * PNGs with AWT, so the picture a cell shows can be identified by the colour of its centre pixel.
 * The callback is set before setConfig so conditionReady can flip ready. NATIVE graphics mode
 * makes Robolectric decode and draw real pixels, which shownColor depends on.
 */
package com.calnonex.component

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.widget.FrameLayout
import com.calnonex.component.base.ComponentFactory
import com.calnonex.component.base.component.static_edit.IStaticEditCallback
import com.calnonex.component.base.component.static_edit.ProcessMode
import com.calnonex.component.staticedit.bean.StaticEditConfig
import com.calnonex.component.staticedit.view.StaticModelCellView
import com.calnonex.component.staticedit.view.StaticModelRootView
import com.cydelor.host.idleUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** The editor's layer model: a template's layers bound to cell views, and a picture put into a layer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StaticEditComponentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * rgb is a plain RGB int. A TYPE_INT_RGB image has no alpha and decodes opaque, so 0x00FF00
     * reads back as 0xFF00FF00, equal to Color.GREEN.
     */
    private fun picture(folder: File, name: String, rgb: Int) = File(folder, name).also {
        val image = BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { color = java.awt.Color(rgb); fillRect(0, 0, 40, 60); dispose() }
        ImageIO.write(image, "png", it)
    }

    /**
     * Reads the centre pixel of the front image view's bitmap, at (20, 30) for these 40 by 60
     * pictures; throws if the view is absent or its drawable is not a BitmapDrawable.
     */
    private fun StaticModelCellView.shownColor(): Int {
        val bitmap = (getFrontStaticImageView()!!.drawable as BitmapDrawable).bitmap
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2)
    }

    @Test
    fun `a template's layers get cell views and a replace puts the new picture in its layer`() {
        val folder = File(activity.cacheDir, "301").apply { mkdirs() }
        picture(folder, "frame.png", 0x00FF00)
        // frame is a float image layer with its own picture; photo is an editable media layer with
        // a constraint of 0.1 on each side.
        File(folder, "compose.json").writeText(
            """{"width":720,"height":1280,"duration":3000,"layers":[
              {"id":"frame","type":"image","viewType":"float","imageName":"frame.png"},
              {"id":"photo","type":"media","editable":true,"constraints":[0.1,0.1,0.1,0.1]}]}"""
        )
        val component = ComponentFactory.get().buildStaticEditComponent()
        var ready = false
        component.setCallback(object : IStaticEditCallback {
            override fun conditionReady() { ready = true }
            override fun deleteCellImg(layerId: String) = Unit
            override fun clickEmptyCellToAddImg(layerId: String) = Unit
            override fun editAbleMediaLayerClicked(layerId: String) = Unit
            override fun finisSwapLayers(dragId: String, targetId: String) = Unit
            override fun startHandleEffect() = Unit
            override fun finishHandleEffect() = Unit
        })
        component.setConfig(
            StaticEditConfig(activity, folder.path, false, 301, null, true, 720f, 1280f, true, ProcessMode.LOOSE, null)
        )
        val root = component.staticEditView as StaticModelRootView
        activity.setContentView(root, FrameLayout.LayoutParams(720, 1280))
        idleUntil("layers bound") { ready }

        val cells = root.modelCells.map { it as StaticModelCellView }
        assertEquals(listOf("frame", "photo"), cells.map { it.getLayerId() })
        val photoCell = cells[1]
        // Constraints of 0.1 on the 720-wide canvas give a left margin of 72 px and a width of 720
        // - 72 - 72 = 576 px.
        assertEquals(72, (photoCell.layoutParams as FrameLayout.LayoutParams).leftMargin)
        assertEquals(576, photoCell.layoutParams.width)
        // Only the editable media layer is listed, not the float image layer.
        assertEquals(listOf("photo"), component.editableMediaId)
        assertEquals(listOf("frame", "photo"), component.staticEditStoryConfig!!.elements.map { it.layerId })
        // The photo layer starts with no picture.
        assertFalse(photoCell.isViewFilled())
        idleUntil("the frame layer's own picture shown") {
            cells[0].getFrontStaticImageView()?.drawable is BitmapDrawable && cells[0].shownColor() == Color.GREEN
        }

        val red = picture(activity.cacheDir, "red.png", 0xFF0000)
        var done = false
        // The pair carries the picked path and a null second value; the lambda runs once the layer
        // has taken the picture.
        component.setResToLayer(red.path to null, "photo") { done = true }
        idleUntil("the picked photo in its layer") { done }
        idleUntil("the photo shown") { photoCell.shownColor() == Color.RED }
        assertEquals(red.path, photoCell.getStaticElement().localImageTargetPath)

        val blue = picture(activity.cacheDir, "blue.png", 0x0000FF)
        done = false
        component.setResToLayer(blue.path to null, "photo") { done = true }
        // A second replace on the same layer swaps the picture, and the front bitmap path then
        // names the new file.
        idleUntil("the replaced photo") { done && photoCell.shownColor() == Color.BLUE }
        assertEquals(blue.path, photoCell.getFrontBitmapPath())
    }
}
