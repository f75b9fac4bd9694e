/*
 * Shows a horizontally scrolling strip of video thumbnails behind a fixed clip window, turns the
 * strip's scroll offset into a clip start and end time, and draws a playhead that sweeps across
 * the window while the clip plays. setVideoSource sizes the strip from the source and clip
 * durations, starts frame extraction on VideoContainer and queues an initial scroll that runs
 * after the thumbnail list's next layout. Scroll events feed rangeListener and, through
 * PlayheadHandler, start playback and stop it after a delay via stateListener. The player
 * callbacks drive a PlayAnimator whose values set playheadOffset, which ClipOverlayView reads
 * together with thumbsArea when it draws.
 */
package com.cydelor.edit.videocrop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.DensityUtils;
import com.cydelor.common.utils.LayoutUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.edit.ColorRes;
import com.cydelor.edit.DimenRes;
import com.cydelor.edit.StringRes;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import ui.binding.RecyclerBinding;

public class VideoTimeLineLayout extends ConstraintLayout implements TextureUpdateListener, VideoPlayStateListener {
    private static final String TAG = "VideoFrameLineView";

    /**
     * 视频帧列表
     */
    private ThumbAdapter thumbAdapter;
    private TextView durationLabel; // 截取的时长

    /**
     * 补偿左右边距
     */
    private int edgePadding;
    /**
     * 监听视频播放事件来驱动 Playhead 动画
     */
    private PlayAnimator playAnimator;
    /**
     * 缩略图的宽度
     */
    private float thumbWidth;

    private ClipOverlayView overlayView; // 遮罩蒙层, 画框
    /**
     * 时间尺的偏移量
     */
    private int playheadOffset;

    private RecyclerBinding binding; // 缩略图列表
    /**
     * Bounds of the thumbnail list in this layout's coordinates, refreshed on every layout of the
     * list; ClipOverlayView fills the same parent, so it draws the window and playhead from these
     * values directly.
     */
    private final Rect thumbsArea = new Rect(); // 当前时间轴的视图尺寸
    /**
     * 源视频时长
     */
    private long sourceDuration;
    /**
     * 截取视频的时长
     */
    private long clipDuration;

    /**
     * 时间轴宽度
     */
    private int timelineWidth;

    private boolean isRtl = false; // 从右向左布局

    /**
     * 缩略图列表布局完成后执行的滚动
     */
    private Runnable pendingScrollAction;

    /**
     * 裁剪范围监听
     */
    private VideoClipRangeListener rangeListener;
    private PlayheadHandler playheadHandler;
    private VideoClipStateListener stateListener;
    private VideoClipPlayListener playListener;


    public VideoTimeLineLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 滚动视频帧
     */
    private void scrollToTime(long start) {
        // 滚动到起始时间对应的位置
        int offsetX = (int) (start * thumbWidth /
                VideoCropConfig.frameInterval + 0.5f);
        // Example: start 3000 ms, thumbWidth 50 px and frameInterval 750 ms give 3000 * 50 / 750 +
        // 0.5 = 200.5, truncated to 200 px. The scroll is relative to the current offset, and it
        // passes through scrollListener, which turns the same 200 px back into a 3000 ms start.
        binding.recyclerView.scrollBy(isRtl ? -offsetX : offsetX, 0);

        Logger.debug(TAG, "ScrollBy done. start=" + offsetX);
    }

    /**
     * Called by PlayheadHandler 300 ms after a scroll settles; with no state listener registered
     * it does nothing, not even stop the animator.
     */
    private void stopPlayback() {
        if (stateListener != null) {
            if (null != playAnimator) {
                playAnimator.stop();
            }
            stateListener.onPlayingChanged(false);
        }
    }

    /**
     * Running sum of horizontal scroll in pixels; RecyclerView reports only deltas, so this is the
     * only record of the absolute offset.
     */
    private int scrollX;
    private int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            Logger.debug(TAG, "ScrollStateChanged. now=" + scrollState + ", new=" + newState);
            // Moving to idle: the stop is delayed 300 ms rather than immediate, so a scroll that
            // resumes within that time cancels it in the branch below and playback continues.
            if ((scrollState != RecyclerView.SCROLL_STATE_IDLE) && (newState == RecyclerView.SCROLL_STATE_IDLE)) {
                playheadHandler.sendEmptyMessageDelayed(MSG_STOP_PLAYBACK, 300L);
            } else if ((scrollState == RecyclerView.SCROLL_STATE_IDLE) && (newState != RecyclerView.SCROLL_STATE_IDLE)) {
                // Idle to moving: a stop queued by the previous gesture is dropped so it cannot
                // end the playback this scroll starts. Changes between non-idle states, such as
                // dragging to settling, take neither branch.
                playheadHandler.removeMessages(MSG_STOP_PLAYBACK);
                if (stateListener != null) {
                    stateListener.onPlayingChanged(true);
                }
            }

            scrollState = newState;
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // 从右向左布局时方向相反
            scrollX += (isRtl ? -dx : dx);
            // Offset measured in thumbnails, each covering frameInterval ms. Example: scrollX 200
            // px with 50 px thumbs gives 4.0, so a 750 ms interval yields a 3000 ms start and, for
            // a 15000 ms clip, an 18000 ms end. In RTL dx is negated so scrolling toward later
            // frames still increases scrollX.
            float start = scrollX / thumbWidth;
            Logger.debug(TAG, "onScrolled. ScrollX=" + scrollX + ", split point=" + start);
            if (rangeListener != null) {
                long startTime = (long) (VideoCropConfig.frameInterval * start);
                rangeListener.onRangeChanged(startTime, startTime + clipDuration);
            }
        }
    };

    /**
     * Built lazily on the first onVideoPlay. It runs for the shorter of clip and source duration,
     * since a source shorter than the clip window has only that much video, and reports its end to
     * playListener.
     */
    private PlayAnimator createPlayAnimator() {
        long duration = sourceDuration >= clipDuration ? clipDuration : sourceDuration;

        PlayAnimator playAnimator = new PlayAnimator(duration);
        playAnimator.setUpdateListener(this::onPlayheadAnimate);
        playAnimator.setEndListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (playListener != null) {
                    playListener.onPlayFinished();
                }
            }
        });
        return playAnimator;
    }

    private void init() {
        isRtl = LayoutUtil.isRtl(getContext().getApplicationContext());
        edgePadding = (int) getResources().getDimension(DimenRes.timeline_edge_padding);
        thumbWidth = getResources().getDimension(DimenRes.timeline_thumb_width);

        binding = RecyclerBinding.inflate(LayoutInflater.from(getContext()), this);

        // Width of the clip window, taken from the screen width minus edgePadding on both sides
        // rather than from this view's measured width; setVideoSource divides by it.
        timelineWidth = DensityUtils.getScreenWidth(getContext()) - (2 * edgePadding);

        // 对第一个和最后一个角标位置处理
        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            private final int padding = getResources().getDimensionPixelOffset(DimenRes.timeline_stroke_width);

            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                                       @NonNull RecyclerView.State state) {
                // Gives the outer side of the first and last thumbnail edgePadding of blank space
                // so they can line up with the clip window, which ClipOverlayView insets by the
                // same edgePadding. In RTL the first item sits on the right, so the sides swap.
                int position = parent.getChildAdapterPosition(view);
                if (isRtl) {
                    if (position == 0) {
                        outRect.right = edgePadding;
                    } else if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.left = edgePadding;
                    }

                } else {
                    if (position == 0) {
                        outRect.left = edgePadding;
                    } else if (position == parent.getAdapter().getItemCount() - 1) {
                        outRect.right = edgePadding;
                    }
                }
            }
        });

        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.recyclerView.setAdapter(thumbAdapter = new ThumbAdapter(getContext()));
        binding.recyclerView.addOnLayoutChangeListener(this::onThumbsLayoutChanged);
        binding.recyclerView.addOnScrollListener(scrollListener);

        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        layoutParams.topToTop = getId();
        layoutParams.startToStart = getId();
        layoutParams.endToEnd = getId();
        layoutParams.bottomToBottom = getId();
        addView(overlayView = new ClipOverlayView(getContext()), layoutParams);

        // 视频裁剪的时长
        durationLabel = new TextView(getContext());
        durationLabel.setId(View.generateViewId());
        durationLabel.setTextColor(getResources().getColor(ColorRes.timeline_duration_text));
        durationLabel.setTextSize(12);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.startToStart = getId();
        params.endToEnd = getId();
        params.topToTop = getId();
        params.bottomToTop = binding.recyclerView.getId();
        addView(durationLabel, params);

        playheadHandler = new PlayheadHandler(this);
    }

    /**
     * A value of 1 puts the playhead at the window's far edge. With the source at least as long as
     * the clip, the sweep spans timelineWidth; otherwise only the thumbnail strip, e.g. a 6000 ms
     * source at 750 ms per thumb has 8 thumbs of 50 px, so the playhead stops at 400 px.
     */
    private void onPlayheadAnimate(ValueAnimator a) {
        float f = (float) a.getAnimatedValue();
        if (sourceDuration >= clipDuration) {
            playheadOffset = (int) (timelineWidth * f);
        } else {
            playheadOffset = (int) (thumbAdapter.getItemCount() * thumbWidth * f);
        }

        overlayView.postInvalidate();
    }

    private void onThumbsLayoutChanged(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        thumbsArea.set(l, t, r, b);
        Logger.debug(TAG, "Thumbs area=" + thumbsArea);

        // Taken and cleared before posting so it runs once, on the first layout after
        // setVideoSource; posting defers the scroll until this layout pass has finished.
        Runnable scrollAction = pendingScrollAction;
        pendingScrollAction = null;
        if (scrollAction != null) {
            playheadHandler.post(scrollAction);
        }
    }

    /**
     * 抽取视频帧完成
     */
    private void onFramesExtracted(List<VideoFrame> videoFrames) {
        // Runs on VideoContainer's extraction thread, once per batch; the adapter moves the change
        // notification to the main thread.
        thumbAdapter.addFrames(videoFrames);

        Logger.debug(TAG, "Extract Thumbs done.");
    }

    public void releaseThumbs() {
        if(null != thumbAdapter) {
            thumbAdapter.releasePlaceholder();
        }
    }

    /**
     * 设置视频配置
     */
    public void setVideoSource(VideoContainer videoContainer, long start, long duration) {
        // Order matters: the durations feed the frame interval, the interval must be set before
        // the item count and before extractFrames starts a thread that reads it, and the initial
        // scroll is only queued. Example: clip 15000 ms, timelineWidth 1000 px and thumbWidth 50
        // px give a 750 ms interval, so the window holds 20 thumbnails, and the label shows 15.0.
        this.clipDuration = duration;
        this.sourceDuration = videoContainer.getDuration();

        Locale l = getResources().getConfiguration().locale; // 获取本地环境

        String time = String.format(l, "%.1f", (this.clipDuration * 1f / 1000f)); // 带 1 位小数
        String header = String.format(l, getResources().getString(StringRes.clip_duration_format), time);
        this.durationLabel.setText(header);

        // 重新计算显示帧的间隔时长, ms
        VideoCropConfig.setFrameInterval((int) (this.clipDuration * 1f / this.timelineWidth * this.thumbWidth));

        // A 60000 ms source at 750 ms per thumb gives 80 fixed items, so the strip has its full
        // length before any frame arrives; with no known duration the count is left as it was.
        if (this.sourceDuration > 0) {
            // 根据视频总时长固定缩略图数量
            int fixedItemCount = (int) (this.sourceDuration * 1f /
                    VideoCropConfig.frameInterval + 0.5f);
            this.thumbAdapter.setFixedItemCount(fixedItemCount);
        }

        videoContainer.extractFrames(frameList -> onFramesExtracted(frameList));

        this.pendingScrollAction = () -> scrollToTime(start);
    }

    @Override
    public void onVideoStop() {
        Logger.debug(TAG, "Video stop.");
        if (playAnimator != null) {
            playAnimator.stop();
        }
    }

    @Override
    public void onVideoPause() {
        Logger.debug(TAG, "Video pause.");
        if (playAnimator != null && !playAnimator.isPaused()) {
            playAnimator.pause();
        }
    }

    /**
     * First play builds and starts the animator, a paused one resumes, and a stopped or finished
     * one is started again; a running animator is left alone, so repeated play callbacks do not
     * reset the playhead.
     */
    @Override
    public void onVideoPlay() {
        Logger.debug(TAG, "Video playing...");

        if (playAnimator == null) {
            playAnimator = createPlayAnimator();
            playAnimator.start();
        } else if (playAnimator.isPaused()) {
            Logger.debug(TAG, "Video animation pause.");
            playAnimator.resume();
        } else if (!playAnimator.isRunning()) {
            Logger.debug(TAG, "Video animation stopped.");
            playAnimator.start();
        }
    }

    /**
     * Draws over the strip a translucent mask with a clear window of thumbsArea inset by
     * edgePadding, a rounded stroke around that window and the vertical playhead, all from the
     * enclosing layout's fields.
     */
    private class ClipOverlayView extends View {

        private final Paint strokePaint = new Paint(); // 顶部两侧边框
        private final Paint maskPaint = new Paint(); // Xfermode 擦除时间轴
        private final Paint playheadPaint = new Paint(); // 时间尺
        /**
         * 时间轴的边框
         */
        private final float strokeWidth;

        /**
         * 滑动时间尺的延展高度
         */
        private final int playheadExtent;

        public ClipOverlayView(Context context) {
            super(context);

            playheadExtent = (int) getResources().getDimension(DimenRes.timeline_playhead_extent);
            strokeWidth = getResources().getDimension(DimenRes.timeline_stroke_width);
            strokePaint.setColor(getResources().getColor(ColorRes.timeline_stroke));
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);

            maskPaint.setColor(getResources().getColor(ColorRes.timeline_mask));
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));

            playheadPaint.setColor(ContextCompat.getColor(context, ColorRes.timeline_playhead));
            playheadPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.save();
            // In RTL the canvas is mirrored about the view's center, so the left-based coordinates
            // below land on the mirrored side without separate RTL math.
            float sX = isRtl ? -1f : 1f;
            float focusX = getWidth() / 2;
            float focusY = getHeight() / 2;
            canvas.scale(sX, 1f, focusX, focusY);

            Rect rect = thumbsArea;

            int l = getWidth(), t = getHeight();
            float rectLeft = rect.left + edgePadding;
            // SRC_OUT keeps new paint only where the layer is still empty: the window rect is
            // drawn first, then the full-view rect fills everything around it while clearing the
            // window, leaving a hole over the clip. restore then composites the layer at the given
            // alpha.
            canvas.saveLayerAlpha(0, 0, l, t, 0xA2, Canvas.ALL_SAVE_FLAG);
            canvas.drawRect(rectLeft, rect.top, rect.right - edgePadding, rect.bottom, maskPaint);
            canvas.drawRect(0, 0, l, t, maskPaint);
            canvas.restore();

            // 顶部和底边框
            canvas.drawRoundRect(new RectF(rectLeft, rect.top,
                            rect.right - edgePadding, rect.bottom),
                    getResources().getDimension(DimenRes.timeline_stroke_width),
                    getResources().getDimension(DimenRes.timeline_stroke_width), strokePaint);

            // 时间尺
            float left = rect.left + edgePadding + playheadOffset;
            // Bar strokeWidth wide at the window's left edge plus playheadOffset, reaching
            // playheadExtent above and below the strip.
            canvas.drawRect(left, rect.top - playheadExtent, left + strokeWidth,
                    rect.bottom + playheadExtent, playheadPaint);

            // Balances the save taken before the RTL scale; the earlier restore closed only the
            // mask layer.
            canvas.restore();
        }
    }

    private static final int MSG_STOP_PLAYBACK = 0x301;

    /**
     * Holds the layout weakly, so a stop message still queued after a scroll does not keep the
     * layout alive; once it is collected, such a message is ignored.
     */
    private static class PlayheadHandler extends Handler {

        WeakReference<VideoTimeLineLayout> layoutRef;

        PlayheadHandler(VideoTimeLineLayout timeLineLayout) {
            layoutRef = new WeakReference<>(timeLineLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoTimeLineLayout timeLineLayout = layoutRef.get();
            if (timeLineLayout != null) {
                if (msg.what == MSG_STOP_PLAYBACK) {
                    timeLineLayout.stopPlayback();
                }
            }
        }
    }

    public void setVideoClipPlayListener(VideoClipPlayListener listener) {
        playListener = listener;
    }

    public void setVideoClipRangeListener(VideoClipRangeListener listener) {
        rangeListener = listener;
    }

    public void setVideoClipStateListener(VideoClipStateListener listener) {
        stateListener = listener;
    }
}
