/*
 * Shows the device's pictures and videos in a four-column grid, with hooks for option pages to
 * build on. onCreate reads the Property extra, builds tabs and the grid, registers with the shared
 * GalleryDataServer, and loads media once the read permissions are held, either at once or after
 * the permission result. Each data update rebuilds the album list, can insert a recent album
 * second, and reshows the current album filtered by the current tab. A tapped item becomes a
 * PhotoEvent, and goNext sends the page's route either to the pre-edit page or to onPhotoPicked.
 */
package com.melnetor.gallery.version2

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.router.PostcardBuilder
import com.bumptech.glide.request.RequestOptions
import com.cydelor.base.ArouterHolder
import com.cydelor.base.BaseEditActivity
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.album.Property
import com.cydelor.base.util.RouteNavigator
import com.google.android.material.tabs.TabLayout
import com.lanbetec.GalleryCallback
import com.lanbetec.GalleryRoute
import com.lanbetec.GalleryView
import com.lanbetec.video.MvCameraItem
import com.melnetor.gallery.GalleryDataServer
import com.melnetor.gallery.GalleryUtil
import com.melnetor.gallery.messageevent.PhotoEvent
import com.melnetor.gallery.messageevent.TabInfoEvent
import com.mivii.mvlite.editor.R

/**
 * The gallery screen ("/gallery/gallery" through GallerySingleActivity): the device's pictures
 * and videos (GalleryDataServer) by album and by tab, in a grid (LayoutAdapterEx) after the
 * page's extra tiles. A tap on an item is a PhotoEvent; the option page decides what follows
 * (GalleryView). Key extras: key_gallery_property (Property), key_gallery_opt, key_gallery_template.
 */
open class GalleryActivity : BaseEditActivity(), GalleryDataServer.MediaUpdateListener, IGalleryLayoutManager, GalleryView {

    protected lateinit var mProperty: Property
    /**
     * The first entry serves as the all-media album: the recent album draws its items from it and
     * is inserted right after it.
     */
    protected val mDataBuckets: MutableList<GalleryUtil.BucketInfo> = ArrayList()
    /**
     * The album on screen; data updates reselect it by bucket id.
     */
    protected var mBucketInfo: GalleryUtil.BucketInfo? = null
    /** The items tapped since the gallery opened, in tap order. */
    protected val mClickPhotoInfoList = ArrayList<PhotoInfo>()
    protected var tabInfo = TabInfoEvent("", 0)

    private lateinit var adapter: LayoutAdapterEx
    private lateinit var tabs: List<TabInfoEvent>
    /**
     * While false, onTabClick answers true only for the tab already shown.
     */
    private var gallerySwipeEnabled = false
    private val dataServer by lazy { GalleryDataServer.getInstance(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before mProperty is read and the views are built, so an override must touch
        // neither.
        savedInstanceState?.let { onRestoreInstanceStateLogic(it) }
        mProperty = intent.getParcelableExtra("key_gallery_property") ?: Property()
        setContentView(R.layout.activity_gallery)
        findViewById<View>(R.id.scaled_button).setOnClickListener { OnBackClick(true) }
        findViewById<View>(R.id.gallery_album).setOnClickListener { chooseAlbum() }
        initControls()
        val grid = findViewById<RecyclerView>(R.id.gallery_grid)
        grid.layoutManager = GridLayoutManager(this, getRowNum())
        // The activity is passed as the layout manager, so item size and Glide options come from
        // getMainItemViewSize and applyMainItemGlideRequestOptions.
        adapter = LayoutAdapterEx(this, grid, mProperty, layoutManager = this)
        grid.adapter = adapter
        initTabs()
        onForegroundChanged(mProperty.isForegroundEnabled())
        dataServer.setMediaMode(mProperty.mediaMode)
        // Registered before any refresh, so the first update reaches this screen; onDestroy
        // removes it.
        dataServer.addClientListener(this)
        val missing = mediaPermissions().filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        // Without every media permission, loading waits for onRequestPermissionsResult.
        if (missing.isEmpty()) dataServer.refreshData() else requestPermissions(missing.toTypedArray(), REQUEST_MEDIA_PERMISSION)
    }

    /**
     * From API 33 on, images and videos need separate read permissions; older versions need
     * READ_EXTERNAL_STORAGE.
     */
    private fun mediaPermissions(): List<String> =
        if (Build.VERSION.SDK_INT >= 33) listOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        else listOf(Manifest.permission.READ_EXTERNAL_STORAGE)

    private fun initTabs() {
        // tabMode 1 shows videos only, 2 photos only, and anything else shows all three tabs; the
        // first tab becomes current.
        tabs = when (mProperty.tabMode) {
            1 -> listOf(TabInfoEvent(getString(R.string.gallery_tab_video), 1))
            2 -> listOf(TabInfoEvent(getString(R.string.gallery_tab_photo), 2))
            else -> listOf(
                TabInfoEvent(getString(R.string.gallery_tab_all), 0),
                TabInfoEvent(getString(R.string.gallery_tab_video), 1),
                TabInfoEvent(getString(R.string.gallery_tab_photo), 2),
            )
        }
        tabInfo = tabs[0]
        val tabLayout = findViewById<InterceptTabLayout>(R.id.gallery_tabs)
        tabs.forEach { tabLayout.addTab(tabLayout.newTab().setText(it.tabName)) }
        tabLayout.setTabCallBack(object : TabCallBack {
            override fun onTabClick(view: View, position: Int): Boolean = gallerySwipeEnabled || position == tabs.indexOf(tabInfo)
        })
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onTabPageShowEvent(tabs[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
    }

    private fun chooseAlbum() {
        // A copy, so the tapped index still matches the names shown even if the albums are
        // reloaded while the dialog is open.
        val albums = mDataBuckets.toList()
        if (albums.isEmpty()) return
        AlertDialog.Builder(this)
            .setItems(albums.map { albumName(it) }.toTypedArray()) { _, which -> showMedia(albums[which]) }
            .show()
    }

    private fun albumName(bucket: GalleryUtil.BucketInfo): String = when (bucket.bucket_id) {
        GalleryDataServer.ALL_PHOTO_BUCKET_ID -> getString(R.string.gallery_album_all)
        RECENT_BUCKET_ID -> getString(R.string.gallery_album_recent)
        else -> bucket.bucket_name ?: ""
    }

    /** Writes the saved state back before the page is built; the option pages add their own. */
    open fun onRestoreInstanceStateLogic(savedInstanceState: Bundle) {}

    /** Adds the page's own controls (such as extra tiles) before the grid is built. */
    open fun initControls() {}

    open fun onForegroundChanged(foreground: Boolean) {}

    open fun onPortraitFaceLoading(show: Boolean, portrait: Boolean) {}

    /** Runs once the camera permission was granted after a tap on the camera tile. */
    open fun doWithCameraPermission() {}

    fun requestCameraPermission() {
        requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
    }

    fun enableItemForeground(enable: Boolean) {
        adapter.enableShowForeground(enable)
        updateGalleryView()
    }

    fun setGallerySwipeEnabled(enabled: Boolean) {
        gallerySwipeEnabled = enabled
    }

    /**
     * A maxCount of 0 also counts as single select.
     */
    fun isSingleSelect(): Boolean = mProperty.maxCount <= 1

    @Suppress("FunctionName")
    open fun OnBackClick(animated: Boolean) {
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Routes the back key through OnBackClick, so subclasses handle both back paths in one
        // place.
        OnBackClick(true)
    }

    override fun onMediaDataAttached(galleryDataServer: GalleryDataServer) {
        mDataBuckets.clear()
        galleryDataServer.dataBuckets?.let { mDataBuckets.addAll(it) }
        // With recent paths a, b, c of which only a and c are in the first album, the recent album
        // holds a then c, with a as cover.
        if (mProperty.showRecentAlbum) {
            val recent = GalleryRecent.getRecentPaths(this)
            val all = mDataBuckets.firstOrNull()?.innerItem.orEmpty()
            val items = recent.mapNotNull { path -> all.firstOrNull { it._data == path } }
            if (items.isNotEmpty()) {
                // A non-empty items list means mDataBuckets has a first entry, so index 1 is
                // valid.
                mDataBuckets.add(1, GalleryUtil.BucketInfo().apply {
                    bucket_id = RECENT_BUCKET_ID
                    innerItem = ArrayList(items)
                    cover = items[0]
                })
            }
        }
        // Keeps the shown album when its id survives the reload, else falls back to the first;
        // with no albums nothing is shown.
        val current = mDataBuckets.firstOrNull { it.bucket_id == mBucketInfo?.bucket_id } ?: mDataBuckets.firstOrNull()
        current?.let { showMedia(it) }
    }

    /** Shows the items of [info] that the current tab lists, after the page's extra tiles. */
    open fun showMedia(info: GalleryUtil.BucketInfo) {
        mBucketInfo = info
        findViewById<TextView>(R.id.gallery_album).text = albumName(info)
        val items = ArrayList<PhotoInfo>()
        // Extra tiles come first and are never filtered by tab.
        mProperty.extraItems.forEach { items.add(it.getPhotoInfo()) }
        info.innerItem.filterTo(items) {
            when (tabInfo.tabType) {
                1 -> it.isVideo
                2 -> !it.isVideo
                else -> true
            }
        }
        // The bucket id is set before the list so the adapter sees the matching album.
        adapter.updateBucketId(info.bucket_id)
        adapter.updateDataImageList(items)
    }

    open fun onTabPageShowEvent(event: TabInfoEvent) {
        tabInfo = event
        // Does nothing until an album has been shown.
        mBucketInfo?.let { showMedia(it) }
    }

    /** A tap on an item of the grid. */
    fun onItemClick(info: PhotoInfo) {
        onPhotoEvent(PhotoEvent(info))
    }

    open fun onPhotoEvent(event: PhotoEvent) {
        // contains uses PhotoInfo equality, so a re-tapped item keeps its first position.
        if (!mClickPhotoInfoList.contains(event.photoInfo)) mClickPhotoInfoList.add(event.photoInfo)
    }

    override fun updateGalleryView() {
        adapter.notifyDataSetChanged()
    }

    override fun compressMedia(path: String, callback: (String) -> Unit) {
        // Hands the path back unchanged and at once.
        callback(path)
    }

    override fun setSelectEnabled(enabled: Boolean) {
        enableItemForeground(enabled)
    }

    /**
     * A video template's pick goes on to its pre-edit page for a result (SUB_PAGE_REQUEST), with
     * what the page's own route carries and the picked file as the compound's resource; any other
     * pick goes on to the page's route.
     */
    override fun goNext(page: GalleryCallback) {
        val route = page.buildRoute(intent)
        val opt = intent.getIntExtra("key_gallery_opt", 0)
        val target = route.target()
        // Only a PostcardBuilder route can go to the pre-edit page; a plain Intent target goes to
        // onPhotoPicked even for opt 3 or 5.
        if ((opt == 3 || opt == 5) && target is PostcardBuilder) {
            // The pre-edit postcard copies all the route's extras and adds compound_resource from
            // key_singlegallery_path, which is null if the route lacks it.
            RouteNavigator.navigateForResult(
                ArouterHolder.getInstance().build("/gallery/preedit").with(target.getExtras())
                    .withString("compound_resource", target.getExtras().getString("key_singlegallery_path")),
                this,
                GalleryView.SUB_PAGE_REQUEST
            )
        } else {
            onPhotoPicked(route)
        }
    }

    /**
     * Does nothing here; subclasses act on the route.
     */
    override fun onPhotoPicked(info: GalleryRoute) {}

    override fun finishWithResult(rtIntent: Intent) {
        setResult(RESULT_OK, rtIntent)
        finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // The camera page kept its saved photo in VideoCaptureHelper; the reload lists it and
        // showMedia hands it to the page as picked.
        if (requestCode == MvCameraItem.REQUEST_CAPTURE_IMAGE && resultCode == RESULT_OK) dataServer.refreshData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, as from a cancelled request, counts as denied.
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            REQUEST_MEDIA_PERMISSION -> if (granted) dataServer.refreshData()
            REQUEST_CAMERA_PERMISSION -> if (granted) doWithCameraPermission()
        }
    }

    override fun onDestroy() {
        dataServer.removeClient(this)
        super.onDestroy()
    }

    override fun getRowNum(): Int = SPAN_COUNT

    /**
     * Square cells a quarter of the screen width, so 1080 px gives 270 px.
     */
    override fun getMainItemViewSize(): Int = resources.displayMetrics.widthPixels / SPAN_COUNT

    override fun applyMainItemGlideRequestOptions(size: Int): RequestOptions =
        RequestOptions().centerCrop().override(size, size)

    companion object {
        private const val SPAN_COUNT = 4
        // Marks the recent album so albumName can label it.
        private const val RECENT_BUCKET_ID = -0x1002
        private const val REQUEST_MEDIA_PERMISSION = 301
        private const val REQUEST_CAMERA_PERMISSION = 302

        /** The picked items: the slot of each pick mapped to the item's id. */
        @JvmField
        val mSelectPhotoMap: MutableMap<Int, Int> = LinkedHashMap()

        /** Puts item [id] in [slot], or empties the slot when [id] is null. */
        @JvmStatic
        fun updateSelect(slot: Int, id: Int?) {
            // A LinkedHashMap keeps a slot at its first position when it is reassigned; a slot
            // that is emptied and then filled again moves to the end.
            if (id == null) mSelectPhotoMap.remove(slot) else mSelectPhotoMap[slot] = id
        }
    }
}
