/*
 * Holds gallery buckets built from device photos and videos as a process-wide singleton. It loads
 * them on a ThreadPool task and notifies registered listeners when the data arrives. A volatile
 * flag prevents overlapping loads and is cleared on success, failure or cancel. The bit mask in
 * mMediaMode selects which media are loaded and whether face and damage detection may run.
 * removeClient cancels the refresh task and the detector tasks, finish releases the detectors, and
 * the lookup methods read whatever list the last successful load produced.
 */
package com.melnetor.gallery

import android.content.Context
import com.melnetor.gallery.util.GalleryDamageDetect
import com.melnetor.gallery.util.GalleryFaceDetect
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.executors.threadpool.ThreadPool
import com.cydelor.base.executors.threadpool.task.Task
import com.cydelor.common.utils.Logger
import java.util.ArrayList
import java.util.HashMap

class GalleryDataServer private constructor(val mContext: Context) {
    interface MediaUpdateListener {
        fun onMediaDataAttached(srv: GalleryDataServer)
    }

    /**
     * Duplicates are rejected by addClientListener. This is a plain ArrayList with no locking.
     */
    private val mClients: ArrayList<MediaUpdateListener> = ArrayList()

    // 0x1: 图片, 0x10: 视频, 0x100: 检测
    private var mMediaMode: Int = 0x1 or 0x10 or 0x100
    /**
     * The new mode takes effect on the next loadData or detect call. For example, 0x101 loads
     * photos and allows detection but skips videos.
     */
    fun setMediaMode(mediaMode: Int) {
        mMediaMode = mediaMode
    }

    /**
     * Stays null until the first successful refresh. After that, the same instance is cleared and
     * refilled, so anyone holding dataBuckets sees the new contents.
     */
    private var mDataBuckets: MutableList<GalleryUtil.BucketInfo>? = null

    val dataBuckets: List<GalleryUtil.BucketInfo>?
        get() = mDataBuckets

    private val mGalleryFaceDetect by lazy { GalleryFaceDetect(mContext) }
    private val mGalleryDamageDetect by lazy { GalleryDamageDetect(mContext) }

    /**
     * Written from the task callbacks and read by callers of refreshData.
     */
    @Volatile
    var isRefreshData = false

    fun addClientListener(listener: MediaUpdateListener) {
        if (mClients.contains(listener)) return
        mClients.add(listener)
    }

    fun removeClient(listener: MediaUpdateListener?) {
        // Removing any single client also cancels the pending refresh and all detector work, even
        // if other clients remain.
        mClients.remove(listener)
        ThreadPool.cancel(TASK_REFRESH_DATA)
        Logger.error("faceDetect", "cancelTask faceDetect")
        mGalleryFaceDetect.cancelTasks()
        mGalleryDamageDetect.cancelTasks()
    }

    fun removeAllClients() {
        mClients.clear()
    }

    fun finish() {
        // Reading a lazy detector that was never used creates it here, just to release it.
        mGalleryFaceDetect.release()
        mGalleryDamageDetect.release()
    }

    /**
     * 没有处于请求数据的状态时才进行数据加载
     */
    fun refreshData() {
        // A call made while a load is pending returns without queuing another load.
        if (isRefreshData) {
            return
        }
        isRefreshData = true
        ThreadPool.submit(object : Task<List<GalleryUtil.BucketInfo>>(TASK_REFRESH_DATA) {
            override fun run(): List<GalleryUtil.BucketInfo> {
                return loadData()
            }

            override fun onSuccess(result: List<GalleryUtil.BucketInfo>) {
                isRefreshData = false
                // The existing list is refilled in place to keep its identity; the first load
                // creates a new list instead.
                mDataBuckets?.let {
                    it.clear()
                    it.addAll(result)
                } ?: let {
                    mDataBuckets = ArrayList<GalleryUtil.BucketInfo>().apply { addAll(result) }
                }
                //notify clients events
                for (listener in mClients) {
                    // Listeners are notified only after the swap, so they read the new buckets.
                    listener?.onMediaDataAttached(this@GalleryDataServer)
                }
            }

            override fun onFailed(e: Error) {
                isRefreshData = false
            }

            override fun onCanceled() {
                isRefreshData = false
            }

        })
    }

    private fun loadData(): List<GalleryUtil.BucketInfo> {
        Logger.startTimer("bug")
        val datas: MutableList<GalleryUtil.BucketInfo> = ArrayList()
        val bucketInfoMap = HashMap<Int, GalleryUtil.BucketInfo>()
        val defaultBucket = GalleryUtil.BucketInfo()
        // Photos load if either the photo bit or the detection bit is set. Photo errors are
        // printed and loading continues, but getVideos is not wrapped in a try here.
        if (mMediaMode and 0x1 != 0 || mMediaMode and 0x100 != 0) {
            try {
                GalleryUtil.getPhotos(mContext, bucketInfoMap, defaultBucket)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (mMediaMode and 0x10 != 0) {
            val cr = mContext.contentResolver
            GalleryUtil.getVideos(mContext, cr, bucketInfoMap, defaultBucket)
        }
        // Java 7 changes this behaviour to use Timsort
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true")
        // 内部图片排序
        val innerPhotoInfos = defaultBucket.innerItem
        if (innerPhotoInfos != null && innerPhotoInfos.size > 1) {
            // Sorting by date_added in descending order puts the newest item at index 0.
            innerPhotoInfos.sortByDescending { it.date_added }
        }

        // 设置最新添加的图片为封面
        if (!defaultBucket.innerItem!!.isEmpty()) {
            // The newest item supplies the default bucket's cover, thumb_data and thumb_uri.
            val cover = defaultBucket.innerItem?.get(0)
            if (cover != null) {
                defaultBucket.cover = cover
                defaultBucket.thumb_data = cover._data
                defaultBucket.thumb_uri = cover.uri
            }
        }
        // The default bucket is always first, followed by the map's buckets in HashMap iteration
        // order, which is unspecified.
        datas.add(defaultBucket)
        for ((_, bucket) in bucketInfoMap) {
            // 内部图片排序
            val innerInfos = bucket.innerItem
            if (innerInfos != null && innerInfos.size > 1) {
                innerInfos.sortByDescending { it?.date_added }
            }

            // 设置最新添加的图片为封面
            val cover = bucket.innerItem?.get(0)
            if (cover != null) {
                bucket.cover = cover
                bucket.thumb_data = cover._data
            }
            datas.add(bucket)
        }

        Logger.stopTimer("bug")
        return datas
    }

    fun doFaceDetect(
        photoInfoList: List<PhotoInfo>,
        width: Int,
        height: Int,
        finishCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        // Without the 0x100 bit, failedCallback runs synchronously and no detection starts.
        if (mMediaMode and 0x100 == 0) {
            failedCallback.invoke()
            return
        }
        mGalleryFaceDetect.cancelTasks()
        mGalleryFaceDetect.detectFace(
            photoInfoList,
            width,
            height,
            { finishCallback.invoke() },
            { failedCallback.invoke() })
    }

    fun doDamageDetect(
        photoInfoList: List<PhotoInfo>,
        width: Int,
        height: Int,
        finishCallback: () -> Unit,
        failedCallback: () -> Unit
    ) {
        if (mMediaMode and 0x100 == 0) {
            failedCallback.invoke()
            return
        }
        mGalleryDamageDetect.cancelTasks()
        // The width and height parameters are not forwarded to damage detection.
        mGalleryDamageDetect.detectDamage(
            photoInfoList,
            { finishCallback.invoke() },
            { failedCallback.invoke() })
    }

    fun getCustomBucket(): GalleryUtil.BucketInfo? {
        // Returns null before the first load, or when no bucket has ALL_PHOTO_BUCKET_ID.
        mDataBuckets?.let { datas ->
            for (info in datas) {
                if (info.bucket_id == ALL_PHOTO_BUCKET_ID) {
                    return info
                }
            }
        }
        return null
    }

    fun getBucket(bucketId: Int): GalleryUtil.BucketInfo? {
        // The !! here throws a NullPointerException if this is called before the first successful
        // refresh.
        for (item in mDataBuckets!!) {
            if (bucketId == item.bucket_id) {
                return item
            }
        }
        return null
    }

    companion object {
        private const val TASK_REFRESH_DATA = "refreshData"
        /**
         * -0x1001 is -4097 in decimal.
         */
        const val ALL_PHOTO_BUCKET_ID = -0x1001
        private var mGalleryDataServer: GalleryDataServer? = null

        @JvmStatic
        fun getInstance(context: Context): GalleryDataServer {
            if (mGalleryDataServer == null) {
                // The application context is stored, so the singleton never holds an Activity.
                // Later calls ignore their context argument.
                mGalleryDataServer = GalleryDataServer(context.applicationContext)
            }
            return mGalleryDataServer!!
        }
    }
}
