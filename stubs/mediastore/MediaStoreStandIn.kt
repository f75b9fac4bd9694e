/*
 * Stand-in for the device's media store (the system provider of authority "media" behind
 * android.provider.MediaStore), which Robolectric lacks: its own FakeMediaProvider keeps an empty
 * table and lists no files. This one lists the pictures, videos and audio files of one folder as
 * MediaStore rows: the folder that the system property media.store.dir names, else
 * <external files dir, or files dir>/MediaStore of the app. Each sub-folder is an album
 * (bucket); files directly in the folder are in a bucket named after it. A file's kind comes from
 * its extension. Rows answer the images, video, audio and files tables and their row uris;
 * selections of simple comparisons (col=?, col > 0, joined by AND, an OR in brackets) and sort
 * orders of one column are understood, other clauses are left out. insert registers or creates a
 * file, openFile opens it, delete removes it; update changes nothing.
 */
package mediastore

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

class MediaStoreStandIn : ContentProvider() {

    companion object {
        const val FOLDER_PROPERTY = "media.store.dir"

        val COLUMNS = arrayOf(
            "_id", "_data", "_display_name", "title", "mime_type", "_size", "width", "height",
            "date_added", "date_modified", "datetaken", "bucket_id", "bucket_display_name", "duration",
            "orientation", "media_type", "relative_path", "artist", "album",
        )

        private val MIME_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "webp" to "image/webp",
            "gif" to "image/gif", "bmp" to "image/bmp",
            "mp4" to "video/mp4", "3gp" to "video/3gpp", "webm" to "video/webm", "mkv" to "video/x-matroska",
            "mov" to "video/quicktime",
            "mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "wav" to "audio/x-wav",
            "ogg" to "audio/ogg", "flac" to "audio/flac",
        )

        private val COMPARISON = Regex("""(\w+)\s*(==|!=|<>|>=|<=|=|>|<)\s*(\?|'[^']*'|-?[\w.]+)""")
        private val AND = Regex("""\s+AND\s+""", RegexOption.IGNORE_CASE)
        private val OR = Regex("""\s+OR\s+""", RegexOption.IGNORE_CASE)
        private val ORDER = Regex("""^\s*(\w+)(?:\s+(ASC|DESC))?""", RegexOption.IGNORE_CASE)
        private val LIMIT = Regex("""LIMIT\s+(\d+)""", RegexOption.IGNORE_CASE)
    }

    /** What a file holds beyond its name and size: read once per version of the file. */
    private class Probe(val width: Int, val height: Int, val duration: Long, val artist: String?, val album: String?)

    private val probes = HashMap<String, Probe>()

    /** The folder listed: media.store.dir, else MediaStore in the app's external (or internal) files dir. */
    val folder: File
        get() = (System.getProperty(FOLDER_PROPERTY)?.let(::File)
            ?: File(context!!.getExternalFilesDir(null) ?: context!!.filesDir, "MediaStore")).apply { mkdirs() }

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = rows(uri, null, null).firstOrNull()?.let(::mimeOf)

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?,
    ): Cursor {
        val columns = projection ?: COLUMNS
        val order = ORDER.find(sortOrder ?: "")?.groupValues ?: listOf("", "date_added", "DESC")
        var files = rows(uri, selection, selectionArgs)
            .sortedWith { a, b -> compareValues(value(a, order[1]) as Comparable<*>?, value(b, order[1]) as Comparable<*>?) }
        if (order[2].equals("DESC", true)) files = files.reversed()
        LIMIT.find(sortOrder ?: "")?.let { files = files.take(it.groupValues[1].toInt()) }
        return MatrixCursor(columns).apply { files.forEach { f -> addRow(columns.map { value(f, it) }) } }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val data = values?.getAsString("_data")?.let(::File)
        if (data != null && data.isFile) {
            val inside = data.canonicalPath.startsWith(folder.canonicalPath + File.separator)
            return rowUri(if (inside) data else data.copyTo(unused(folder, data.name)))
        }
        var name = values?.getAsString("_display_name") ?: data?.name ?: return null
        val mime = values?.getAsString("mime_type")
        if (mimeOf(File(name)) == null) {
            name += "." + (MIME_TYPES.entries.firstOrNull { it.value == mime }?.key
                ?: when (uri.pathSegments.getOrNull(1)) { "video" -> "mp4"; "audio" -> "mp3"; else -> "jpg" })
        }
        val path = values?.getAsString("relative_path").orEmpty().split('/').filter { it.isNotEmpty() && it != ".." }
        val dir = File(folder, path.joinToString(File.separator)).apply { mkdirs() }
        return rowUri(unused(dir, name).apply { createNewFile() })
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val file = rows(uri, null, null).singleOrNull() ?: throw FileNotFoundException("no media row $uri")
        val flags = ParcelFileDescriptor.parseMode(mode)
        if (flags and ParcelFileDescriptor.MODE_TRUNCATE != 0) file.writeBytes(ByteArray(0))
        return ParcelFileDescriptor.open(file, flags)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        rows(uri, selection, selectionArgs).count { it.delete() }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    /** The files of the table that [uri] names (one of them for a row uri) that pass the selection. */
    private fun rows(uri: Uri, selection: String?, args: Array<out String>?): List<File> {
        val kind = when (uri.pathSegments.getOrNull(1)) {
            "images" -> 1
            "video" -> 3
            "audio" -> 2
            else -> null
        }
        val id = uri.lastPathSegment?.toLongOrNull()
        val filters = filters(selection, args)
        return folder.walk().filter { it.isFile && mimeOf(it) != null }
            .filter { f -> (kind == null || mediaType(f) == kind) && (id == null || idOf(f) == id) }
            .filter { f -> filters.all { it(f) } }.toList()
    }

    /** The clauses of [selection] (joined by AND) that are comparisons, or an OR of comparisons. */
    private fun filters(selection: String?, args: Array<out String>?): List<(File) -> Boolean> {
        var next = 0
        return selection.orEmpty().split(AND).filter { it.isNotBlank() }.mapNotNull { clause ->
            val tests = clause.trim().removePrefix("(").removeSuffix(")").split(OR).map { part ->
                val arg = args?.getOrNull(next)
                next += part.count { it == '?' }
                COMPARISON.matchEntire(part.trim())?.destructured?.let { (column, op, v) ->
                    { f: File -> holds(value(f, column), op, if (v == "?") arg else v.trim('\'')) }
                }
            }
            if (tests.any { it == null }) null else { f: File -> tests.any { it!!(f) } }
        }
    }

    private fun holds(value: Any?, op: String, wanted: String?): Boolean {
        if (value == null || wanted == null) return false
        val number = wanted.toDoubleOrNull()
        val c = if (value is Number && number != null) value.toDouble().compareTo(number) else value.toString().compareTo(wanted)
        return when (op) {
            "=", "==" -> c == 0
            "!=", "<>" -> c != 0
            ">" -> c > 0
            ">=" -> c >= 0
            "<" -> c < 0
            else -> c <= 0
        }
    }

    private fun value(f: File, column: String): Any? = when (column) {
        "_id" -> idOf(f)
        "_data" -> f.absolutePath
        "_display_name" -> f.name
        "title" -> f.nameWithoutExtension
        "mime_type" -> mimeOf(f)
        "_size" -> f.length()
        "width" -> probe(f).width
        "height" -> probe(f).height
        "date_added", "date_modified" -> f.lastModified() / 1000
        "datetaken" -> f.lastModified()
        "bucket_id" -> f.parentFile!!.absolutePath.hashCode().toLong()
        "bucket_display_name" -> f.parentFile!!.name
        "duration" -> probe(f).duration
        "orientation" -> 0
        "media_type" -> mediaType(f)
        "relative_path" -> f.parentFile!!.relativeTo(folder).path.let { if (it.isEmpty()) "" else "$it/" }
        "artist" -> if (mediaType(f) == 2) probe(f).artist ?: "<unknown>" else null
        "album" -> if (mediaType(f) == 2) probe(f).album ?: "<unknown>" else null
        else -> null
    }

    private fun idOf(f: File): Long = (f.absolutePath.hashCode().toLong() and 0x7fffffff) + 1

    private fun mimeOf(f: File): String? = MIME_TYPES[f.extension.lowercase()]

    /** Files table media_type: 1 image, 2 audio, 3 video. */
    private fun mediaType(f: File): Int = when (mimeOf(f)?.substringBefore('/')) {
        "image" -> 1
        "video" -> 3
        "audio" -> 2
        else -> 0
    }

    private fun rowUri(f: File): Uri = ContentUris.withAppendedId(
        when (mediaType(f)) {
            1 -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            3 -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
            2 -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            else -> MediaStore.Files.getContentUri("external")
        }, idOf(f),
    )

    /** [name] in [dir], or "name (n).ext" if that is taken, as the media store names a new file. */
    private fun unused(dir: File, name: String): File {
        var file = File(dir, name)
        var n = 1
        while (file.exists()) file = File(dir, "${name.substringBeforeLast('.')} (${n++})." + name.substringAfterLast('.'))
        return file
    }

    @Synchronized
    private fun probe(f: File): Probe = probes.getOrPut("${f.absolutePath}:${f.lastModified()}:${f.length()}") {
        if (mediaType(f) == 1) {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            runCatching { BitmapFactory.decodeFile(f.absolutePath, bounds) }
            return@getOrPut Probe(bounds.outWidth.coerceAtLeast(0), bounds.outHeight.coerceAtLeast(0), 0, null, null)
        }
        val retriever = MediaMetadataRetriever()
        fun read(key: Int): String? = runCatching { retriever.extractMetadata(key) }.getOrNull()
        try {
            retriever.setDataSource(f.absolutePath)
            Probe(
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull() ?: 0,
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull() ?: 0,
                read(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0,
                read(MediaMetadataRetriever.METADATA_KEY_ARTIST), read(MediaMetadataRetriever.METADATA_KEY_ALBUM),
            )
        } catch (e: Exception) {
            Probe(0, 0, 0, null, null)
        } finally {
            runCatching { retriever.release() }
        }
    }
}
