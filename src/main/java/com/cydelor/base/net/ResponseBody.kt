package com.cydelor.base.net

import okhttp3.ResponseBody
import java.io.File

/** Writes the body into [file]; [progress] hears the percent written when the body names its length. */
fun ResponseBody.writeTo(file: File, progress: ((Int) -> Unit)?) {
    val total = contentLength()
    var written = 0L
    byteStream().use { input ->
        file.outputStream().use { output ->
            val buffer = ByteArray(8192)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                output.write(buffer, 0, n)
                written += n
                if (total > 0) progress?.invoke((written * 100 / total).toInt())
            }
        }
    }
}
