package com.lanbetec.camera

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Enters a saved picture into the device's media store and reports its row to the listener, on the
 * helper's own thread: the row that already names the file (a media-store insert wrote it), else a
 * new row that registers the file by its path. The Uri is null when the media store has neither.
 * release() drops the scans not reported yet.
 */
object MediaScanHelper {
    private var executor: ExecutorService? = null

    fun scanFile(context: Context, paths: String, mimeType: String?, scanCompletedListener: (String?, Uri?) -> Unit) {
        val executor = executor ?: Executors.newSingleThreadExecutor().also { executor = it }
        executor.execute {
            val table = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val resolver = context.contentResolver
            val uri = runCatching {
                resolver.query(table, arrayOf(MediaStore.MediaColumns._ID), "${MediaStore.MediaColumns.DATA}=?", arrayOf(paths), null)
                    ?.use { if (it.moveToFirst()) ContentUris.withAppendedId(table, it.getLong(0)) else null }
                    ?: resolver.insert(table, ContentValues().apply {
                        put(MediaStore.MediaColumns.DATA, paths)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                    })
            }.getOrNull()
            scanCompletedListener(paths, uri)
        }
    }

    fun release() {
        executor?.shutdownNow()
        executor = null
    }
}
