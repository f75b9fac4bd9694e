/*
 * Feeds the thumbnail strip from a list of VideoFrame bitmaps that grows as batches arrive,
 * optionally padded to a fixed item count with one shared placeholder bitmap. addFrames is called
 * from the extraction thread and posts the change notification to the main looper.
 * onBindViewHolder shows the frame's bitmap when one exists at that position and the placeholder
 * otherwise.
 */
package com.cydelor.edit.videocrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.edit.DrawableRes;
import com.cydelor.edit.IdRes;
import com.cydelor.edit.LayoutRes;

import java.util.ArrayList;
import java.util.List;

public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbViewHolder> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Bitmap placeholderBitmap; // 占位图
    private List<VideoFrame> frames;
    private int fixedItemCount; // 大于 0 时固定条目数量
    private Context context;

    ThumbAdapter(Context context) {
        this.frames = new ArrayList<>();
        this.context = context;

        if (placeholderBitmap == null || placeholderBitmap.isRecycled()) {
            placeholderBitmap = BitmapFactory.decodeResource(context.getResources(), DrawableRes.thumb_placeholder);
        }
    }

    /**
     * Copies the batch at once, then appends and notifies on the main thread, where RecyclerView
     * expects it; the caller may clear its list once this returns.
     */
    public void addFrames(List<VideoFrame> videoFrames) {
        final List<VideoFrame> batch = new ArrayList<>(videoFrames);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                frames.addAll(batch);
                ThumbAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbViewHolder holder, int position) {
        // Positions past the frames received so far, or with a null bitmap, show the placeholder;
        // with a fixed count of 80 and 9 frames loaded, positions 9 to 79 are placeholders.
        if (position < frames.size() && frames.get(position).getBitmap() != null) {
            holder.setThumb(frames.get(position).getBitmap());
        } else {
            holder.setThumb(placeholderBitmap);
        }
    }

    @NonNull
    @Override
    public ThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_video_thumb, parent, false);
        return new ThumbViewHolder(v);
    }

    public void releasePlaceholder() {
        if(null != placeholderBitmap && !placeholderBitmap.isRecycled()) {
            placeholderBitmap.recycle();
        }
        placeholderBitmap = null;
    }

    @Override
    public int getItemCount() {
        // A positive fixed count wins so the strip has its full width before extraction finishes;
        // zero or less falls back to the frames actually loaded.
        return fixedItemCount <= 0 ? frames.size() : fixedItemCount;
    }

    /**
     * 根据视频总时长确定显示视频帧的数量
     */
    public void setFixedItemCount(int totalCount) {
        this.fixedItemCount = totalCount;
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ThumbViewHolder(View view) {
            super(view);
            imageView = view.findViewById(IdRes.iv_thumb);
        }

        void setThumb(Bitmap bitmap) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
