package com.melnetor.gallery.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cydelor.base.album.PhotoInfo
import com.melnetor.gallery.version2.GalleryActivity
import com.melnetor.gallery.version2.LayoutAdapterEx
import databinding.GalleryPhotoItemBinding
import holder.BindableViewHolder

/** A picture or video cell: its thumbnail, the video mark, the selection mark; a tap picks it. */
class PhotoViewHolder(private val binding: GalleryPhotoItemBinding, private val adapter: LayoutAdapterEx) :
    RecyclerView.ViewHolder(binding.root), BindableViewHolder {

    override fun onBindViewHolder(photoInfo: PhotoInfo?, position: Int) {
        val info = photoInfo ?: return
        binding.root.layoutParams = binding.root.layoutParams.apply { height = adapter.mPhotoItemWidth }
        Glide.with(binding.photoThumb)
            .load(info.uri ?: info._data)
            .apply(adapter.applyGlideRequestOptions(adapter.mPhotoItemWidth))
            .into(binding.photoThumb)
        binding.photoVideoMark.visibility = if (info.isVideo) View.VISIBLE else View.GONE
        val selected = adapter.isEnableShowForeground() && GalleryActivity.mSelectPhotoMap.containsValue(info._id)
        binding.photoSelected.visibility = if (selected) View.VISIBLE else View.GONE
        binding.root.contentDescription = info.mName
        binding.root.setOnClickListener { (adapter.activity as? GalleryActivity)?.onItemClick(info) }
    }
}
