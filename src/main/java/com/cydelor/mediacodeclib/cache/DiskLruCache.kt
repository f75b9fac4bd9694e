/*
 * Keeps files on disk under one folder and uses an access-ordered map from each key to the bytes
 * its files take as the only index. open seeds the map from the files present, get and commit
 * update it, and flush deletes entries from the least recently used end until the total fits
 * maxSize. Methods that touch the map lock on the cache instance, and an Editor's commit takes the
 * same lock.
 */
package com.cydelor.mediacodeclib.cache

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

/**
 * The frame caches' disk store: each key's values are files `key.N` in the cache folder; an edit
 * writes `key.N.tmp` files that its commit moves in place. Past maxSize bytes the least recently
 * used entries are deleted on flush.
 */
class DiskLruCache private constructor(
    private val dir: File,
    private val valueCount: Int,
    private val maxSize: Long
) {

    /**
     * accessOrder is true, so each get or put moves a key to the end and iteration starts at the
     * least recently used key.
     */
    private val used = LinkedHashMap<String, Long>(16, 0.75f, true)

    @Synchronized
    fun get(key: String): Snapshot? {
        val files = (0 until valueCount).map { File(dir, "$key.$it") }
        // A key missing any of its valueCount files counts as absent: with valueCount 2, a key
        // that has only key.0 returns null.
        if (files.any { !it.isFile }) return null
        // The put re-measures the entry and marks it most recently used.
        used[key] = files.sumOf { it.length() }
        return Snapshot(files)
    }

    @Synchronized
    fun edit(key: String): Editor? {
        if (!dir.isDirectory && !dir.mkdirs()) return null
        return Editor(key)
    }

    @Synchronized
    fun flush() {
        // Example: with maxSize 100 and entries of 60 then 50 bytes, the total is 110, the 60-byte
        // entry is deleted, 50 remains and the loop stops.
        var size = used.values.sum()
        val it = used.entries.iterator()
        while (size > maxSize && it.hasNext()) {
            val entry = it.next()
            (0 until valueCount).forEach { i -> File(dir, "${entry.key}.$i").delete() }
            size -= entry.value
            it.remove()
        }
    }

    @Synchronized
    fun close() {
        flush()
    }

    class Snapshot(private val files: List<File>) {
        fun getInputStream(index: Int): InputStream = FileInputStream(files[index])
    }

    inner class Editor(private val key: String) {
        fun newOutputStream(index: Int): OutputStream = FileOutputStream(File(dir, "$key.$index.tmp"))

        fun commit() {
            synchronized(this@DiskLruCache) {
                var size = 0L
                for (i in 0 until valueCount) {
                    val target = File(dir, "$key.$i")
                    // Each tmp file is moved over its target, and the size is measured after the
                    // move.
                    File(dir, "$key.$i.tmp").renameTo(target)
                    size += target.length()
                }
                used[key] = size
            }
        }
    }

    companion object {
        @JvmStatic
        fun open(directory: File, appVersion: Int, valueCount: Int, maxSize: Long): DiskLruCache {
            directory.mkdirs()
            val cache = DiskLruCache(directory, valueCount, maxSize)
            // Only files ending in ".0" name keys, so "key.0.tmp" is skipped. Sorting by
            // modification time, oldest first, seeds the map in an order close to least recently
            // used.
            directory.listFiles()?.filter { it.name.endsWith(".0") }?.sortedBy { it.lastModified() }?.forEach { f ->
                val key = f.name.removeSuffix(".0")
                cache.used[key] = (0 until valueCount).sumOf { File(directory, "$key.$it").length() }
            }
            return cache
        }
    }
}
