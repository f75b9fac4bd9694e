package com.cydelor.host

import com.melnetor.gallery.GalleryDataServer
import mediastore.MediaStoreStandIn
import org.robolectric.Robolectric
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/**
 * The device's media store for the app under Robolectric: registers the stand-in of
 * stubs/mediastore for the authority "media" and puts pictures and videos into the folder it lists.
 * A sub-folder is an album; without one a file lies in the folder itself.
 */
object DeviceMedia {

    private var folder: File? = null

    /**
     * Registers the media store, listing [folder] if given; returns the folder that it lists. The
     * app keeps one gallery data server for its one Application; each test has a new one, so it
     * starts over too.
     */
    fun install(folder: File? = null): File {
        GalleryDataServer::class.java.getDeclaredField("mGalleryDataServer").apply { isAccessible = true }.set(null, null)
        if (folder != null) System.setProperty(MediaStoreStandIn.FOLDER_PROPERTY, folder.absolutePath)
        val provider = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, "media")
        return provider.folder.also { this.folder = it }
    }

    /** Writes a [width] x [height] JPEG of one [color] (ARGB) as [name] in [album]. */
    fun addPicture(name: String, album: String? = null, width: Int = 64, height: Int = 48, color: Int = 0xFF3366CC.toInt()): File {
        val image = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        image.createGraphics().apply { this.color = Color(color); fillRect(0, 0, width, height); dispose() }
        return fileIn(album, name).also { ImageIO.write(image, "jpg", it) }
    }

    /** Puts a video as [name] in [album]: a copy of [from], or else a file of a few bytes. */
    fun addVideo(name: String, album: String? = null, from: File? = null): File =
        fileIn(album, name).also { if (from != null) from.copyTo(it, overwrite = true) else it.writeBytes(ByteArray(64)) }

    private fun fileIn(album: String?, name: String): File {
        val root = checkNotNull(folder) { "DeviceMedia.install() first" }
        return File(if (album == null) root else File(root, album), name).apply { parentFile!!.mkdirs() }
    }
}
