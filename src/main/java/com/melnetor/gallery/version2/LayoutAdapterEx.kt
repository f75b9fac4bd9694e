/*
 * Feeds a RecyclerView grid from a filtered list of PhotoInfo entries and builds the matching view
 * holder for each item's type. Construction reads flags from Property, picks a coroutine scope,
 * and through initData installs a span lookup driven by each entry's span size.
 * updateDataImageList replaces the list, drops GIF, unnamed and damaged entries, appends a
 * full-row constraint box and refreshes everything. View holders reach back into the adapter
 * through ILayoutAdapterParam.
 */
package com.melnetor.gallery.version2

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import album.AlbumViewTypes
import holder.BindableViewHolder
import com.bumptech.glide.request.RequestOptions
import com.melnetor.gallery.data.ConstraintBoxInfo
import com.melnetor.gallery.util.GalleryDamageDetect
import com.melnetor.gallery.viewholder.CameraViewHolder
import com.melnetor.gallery.viewholder.ConstraintBoxViewHolder
import com.melnetor.gallery.viewholder.DateViewHolder
import com.melnetor.gallery.viewholder.PhotoViewHolder
import com.melnetor.gallery.viewholder.ViewHolderBuilder
import com.cydelor.base.album.PhotoInfo
import com.cydelor.base.album.Property
import res.BindingVariables
import databinding.GalleryPhotoItemBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class LayoutAdapterEx(
    val activity: FragmentActivity,
    val recyclerView: RecyclerView,
    val property: Property,
    val typeFrom: String = "content",
    override val layoutManager: IGalleryLayoutManager,
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ILayoutAdapterParam {

    companion object {
        private const val TAG = "LayoutAdapterEx"
    }


    var currentBucketId: Int =  -4097
    private var mEnableCameraView: Boolean
    val mData = ArrayList<PhotoInfo>()

    /**
     * Uses the activity's lifecycle scope when there is one; otherwise it uses its own MainScope,
     * which onDetachedFromRecyclerView cancels.
     */
    override val uiScope = if(activity is ComponentActivity){
        activity.lifecycleScope
    }else{
        MainScope()
    }

    override val typeTag: String = typeFrom
    /**
     * Evaluated during construction, before the init block, so an override of initItemWidth runs
     * before any subclass property is initialized.
     */
    override val mPhotoItemWidth = initItemWidth()
    override fun applyGlideRequestOptions(size:Int): RequestOptions {
        return layoutManager.applyMainItemGlideRequestOptions(size)
    }

    final override var mEnableShowItemForeground: Boolean

    init {
        mEnableShowItemForeground = property.isForegroundEnabled()
        mData.clear()
        mEnableCameraView = property.isCameraViewEnabled()
        // Must come after the flags above, because initData reads itemCount, which depends on
        // mEnableCameraView.
        initData()
    }

    private fun initData() {
        setMediaMode(mData)
        initLayoutManagerParam(recyclerView)
    }

    /**
     * When called with mData itself, the identity check skips the copy, so only the remove and
     * change notifications fire for the current count.
     */
    private fun setMediaMode(list: List<PhotoInfo>) {
        if (itemCount != 0) {
            notifyItemRangeRemoved(0, itemCount)
        }
        if (mData !== list) {
            list.forEach {
                // Keeps entries with a name unless it ends in lowercase or uppercase .gif; a
                // mixed-case name such as a.Gif is kept.
                if (it.mName != null && !it.mName.endsWith(".gif") && !it.mName.endsWith(".GIF")) {
                    mData.add(it)
                }
            }
        }
        if (itemCount != 0) {
            notifyItemRangeChanged(0, itemCount)
        }
    }


    open fun enableShowForeground(enable:Boolean){//影响前景(选择项）的更新
        mEnableShowItemForeground = enable
    }
    override fun getItemCount(): Int {
        // With the camera view enabled and no data this reports one item; for example, 0 entries
        // give 1 and 5 entries give 5.
        return  if(mEnableCameraView  && mData.isEmpty())1 else mData.size
    }

    override fun getItemViewType(position: Int): Int {
        // Positions with no entry, such as that lone camera slot, fall back to type 1.
        return  mData.getOrNull(position)?.getType()?:1
    }

      protected open fun initItemWidth() = layoutManager.getMainItemViewSize()


    open protected fun initLayoutManagerParam(recyclerView: RecyclerView) {
        (recyclerView.layoutManager as GridLayoutManager?)?:return
        (recyclerView.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup(){
            override fun getSpanSize(position: Int): Int {
                // Entries choose their own column span; positions without an entry take one
                // column.
                return mData.getOrNull(position)?.getSpanSize()?: 1

            }
        }
    }

    fun isEnableShowForeground() = mEnableShowItemForeground

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Positions outside mData bind a null photo, which each holder must accept.
        val photoInfo = if(position in 0 until mData.size)mData[position]else null
        (holder as BindableViewHolder).onBindViewHolder(photoInfo, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Type 64 gets a bare View of full width and the configured constraint-box height; types
        // AlbumViewTypes rejects are built by ViewHolderBuilder, and known types map below with
        // photo holders as the fallback.
        val holder:BindableViewHolder = if (viewType == 64) {
            val view = View(parent.context)
            ConstraintBoxViewHolder(view, property.constraintBoxHeight()).also {
                it.view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, property.constraintBoxHeight())
            }
        }else if(!AlbumViewTypes.isValidType(viewType)){
            ViewHolderBuilder.builder<BindableViewHolder>(property,activity,parent,viewType,this)
        } else {
            when (viewType) {
                1, 2 -> PhotoViewHolder(GalleryPhotoItemBinding.inflate(
                    LayoutInflater.from(activity),parent,false),this)
                4 -> DateViewHolder(
                    LayoutInflater.from(activity)
                        .inflate(BindingVariables.dateItem, parent,
                            false))
                8 -> CameraViewHolder(
                    LayoutInflater.from(activity).inflate(BindingVariables.cameraItem, parent, false),
                    layoutManager.getMainItemViewSize())
                else -> PhotoViewHolder(GalleryPhotoItemBinding.inflate(
                    LayoutInflater.from(activity),parent,false),this)
            }

        }

        return  holder as RecyclerView.ViewHolder
    }



    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only an adapter-owned MainScope is cancelled; reattaching does not restart it, so later
        // launches on it do not run.
        if (activity !is ComponentActivity) uiScope.cancel()
    }

    open fun updateBucketId(bucketId: Int) {
        this.currentBucketId = bucketId
    }

    @SuppressLint("NotifyDataSetChanged")
    open fun updateDataImageList(photoInfos:MutableList<PhotoInfo>){
        mData.clear()
        photoInfos.forEach {
            // Damaged ids listed by GalleryDamageDetect are dropped along with unnamed and GIF
            // entries.
            if(!GalleryDamageDetect.contains(it._id) && it.mName != null && !it.mName.endsWith(".gif") && !it.mName.endsWith(".GIF")){
                mData.add(it)
            }
        }
        // Appends one constraint box spanning getRowNum columns, so it fills a full row, unless
        // mData already holds an element equal to a default ConstraintBoxInfo.
        if(!mData.contains(ConstraintBoxInfo())){
            mData.add(
                ConstraintBoxInfo().also {
                    it.name = "xxx.jpg"
                    it.spanSize = layoutManager.getRowNum()
                    it.height = property.constraintBoxHeight()
                })
        }
        // Re-runs setMediaMode on mData and reinstalls the span lookup before the full refresh.
        initData()
        notifyDataSetChanged()
    }


}
