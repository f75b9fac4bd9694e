/*
 * Lets the user pick the start of a fixed-length clip from an audio track by scrolling a
 * horizontal strip of equal-width items. It previews the clip by animating a cursor and hands the
 * chosen clip to a MusicClipListener. Setup must run in order: setPerItemOccupiedTime, then
 * setDuration (item count, padding, last-item width), then setClipDurationTime, which reads those
 * values, sets the layout manager's scroll limit and builds the cursor animator. The playing,
 * animating, animationEnded, targetTime and scroll flags are shared by togglePlay, startPlayback,
 * stopPlayback and the scroll listener, which pauses playback during a user drag and resumes it at
 * idle. Confirm either reuses an already clipped file or asks the music component to clip, whose
 * callback then goes through notifyMusicClipped.
 */
package com.cydelor.edit.clip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.OneShotPreDrawListener;
import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.common.utils.DensityUtils;
import com.cydelor.common.utils.ClickUtils;
import com.cydelor.common.utils.LayoutUtil;
import com.cydelor.common.utils.Logger;
import com.cydelor.edit.R;
import com.cydelor.edit.music.bean.BeatMusicItem;
import com.calnonex.component.base.ComponentFactory;
import com.calnonex.component.base.component.music.IMusicComponent;

import java.io.File;
import java.util.ArrayList;

import app.tracking2.EventTracker;
import musicclip.MusicClipListener;

import recycler.SimpleRecyclerAdapter;
import recycler.AdapterViewHolder;

public class MusicClipView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "MusicClipView";

    private final Context context;

    private MusicClipListener listener;

    private TextView timeText;

    private WaveRecyclerView recyclerView;
    /**
     * Number of items in the strip, the ceiling of totalDuration / perItemTime, set by
     * setDuration.
     */
    private int itemCount = 0;

    private ClipAdapter adapter;
    private long totalDuration = 0;

    /**
     * Length of the clip window in ms, capped at totalDuration; it is also the animator duration
     * and the targetTime value that asks stopPlayback for a full stop.
     */
    private long clipDuration = 0;
    private int clipItemCount = 0;
    /**
     * Milliseconds that one item stands for; it must match the layout manager's time unit, so
     * change it only through setPerItemOccupiedTime.
     */
    private long perItemTime = 3000;

    private ObjectAnimator playAnimator;
    private WaveLayoutManager layoutManager;

    private long savedOffset = 0;
    /**
     * Last start time in ms reported at scroll idle, so only changed start times are reported.
     */
    private long lastSecond = 0;
    private ImageView cursorImage;
    /**
     * Milliseconds by which the item strip overruns the track: itemCount * perItemTime -
     * totalDuration.
     */
    private long padding;

    /**
     * Animator play time to resume from. It equals clipDuration to request a full stop, holds
     * Long.MIN_VALUE to skip the full-stop branch, and any value above clipDuration makes
     * stopPlayback do nothing.
     */
    private long targetTime;
    private IMusicComponent musicComponent;
    private ImageView playIcon = null;

    private View toggleButton;
    private View confirmButton;
    private View cropButton;
    private boolean animating = false;
    /**
     * Set before the animator is cancelled and cleared by startPlayback, so only a natural
     * animator end runs the full stop.
     */
    private boolean animationEnded = false;
    private boolean playing = false;
    /**
     * Makes a drag stop playback only on its first scroll step; togglePlay clears it.
     */
    private boolean scrolledByUser = false;
    /**
     * True while a scroll started by scrollToOffset runs, so its idle neither reports a start time
     * nor counts as a user drag.
     */
    private boolean smoothScrolling = false;

    private BeatMusicItem audioInfo = null;
    /**
     * Runnable from scrollToTime, run once when that smooth scroll reaches idle.
     */
    private Runnable pendingAction;
    /**
     * Whether playback was running when a drag began, so the idle handler can resume it.
     */
    private boolean maxStopVisible = false;

    /**
     * The last Item view width
     */
    private int lastItemWidth = 0;
    private int musicPosition;

    public MusicClipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MusicClipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * The cursor moves a fixed five item widths over clipDuration ms, in the opposite direction
     * under RTL; the animator is rebuilt on each setClipDurationTime call.
     */
    private void prepareAnimator() {
        float translation = getResources().getDimension(R.dimen.music_clip_item_width) * 5;
        if (LayoutUtil.isRtl(getContext())) {
            translation = -translation;
        }

        playAnimator = ObjectAnimator.ofFloat(cursorImage, "translationX", translation);
        playAnimator.setDuration(clipDuration);
        playAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cursorImage.setVisibility(View.VISIBLE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancel also fires onAnimationEnd, and stopPlayback sets animationEnded before
                // cancelling, so this branch only runs when the animator reaches its natural end.
                if (!animationEnded) {
                    animating = false;
                    targetTime = clipDuration;
                    stopPlayback();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
    }

    /**
     * Long.MIN_VALUE is below any clipDuration but never equal to it. So stopPlayback only resets
     * the icon, cancels the animator and reports the stop. The cursor and targetTime stay as they
     * were, and the playing flag is cleared.
     */
    private void resetPlayback() {
        // Stop it
        targetTime = Long.MIN_VALUE;
        stopPlayback();
        playing = false;
    }

    /**
     * Truncates to whole seconds and formats as mm:ss: 5000 gives "00:05", 45000 gives "00:45",
     * 75000 gives 75 s, which is "01:15"; minutes above 99 print with more digits.
     */
    private static String formatTime(long time) {
        int duration = (int) (time / 1000);
        String durationString;
        if (duration < 10) {
            durationString = "00:0" + duration;
        } else if (duration < 60) {
            durationString = "00:" + duration;
        } else {

            durationString = (duration / 60 < 10 ? "0" + (duration / 60) : (duration / 60))
                    + ":" + (duration % 60 < 10 ? "0" + (duration % 60) : (duration % 60));
        }
        return durationString;
    }

    private void initView() {
        Logger.debug(TAG, "init");
        inflate(context, R.layout.editor_music_clip_view, this);

        final TextView t = findViewById(R.id.music_clip_current_clip_duration);
        // The cropped-duration label is filled with a fixed 15.
        t.setText(String.format(getResources().getString(R.string.edit_music_cropped_time), 15));
        timeText = findViewById(R.id.music_clip_start_time);
        recyclerView = findViewById(R.id.music_clip_recycler_view);

        layoutManager = new WaveLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ClipAdapter(context);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                final long currentSecond = layoutManager.offsetToTime();
                Logger.debug(TAG, "currentSecond:" + currentSecond);
                timeText.setText(formatTime(currentSecond));
                MusicClipView.this.recyclerView.refresh();
                if (dx != 0) {
                    timeText.setBackgroundResource(R.drawable.sp_editor_music_corner_bg);
                    timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
                    // The full stop (targetTime = clipDuration) hides the cursor and clears
                    // playing, and maxStopVisible remembers whether to resume at idle; scrolls
                    // from scrollToOffset are excluded through smoothScrolling.
                    if (!scrolledByUser && !smoothScrolling) {
                        maxStopVisible = playing;

                        // Stop playing while the user drags
                        targetTime = clipDuration;
                        stopPlayback();
                        scrolledByUser = true;
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                MusicClipView.this.recyclerView.refresh();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (null != listener) {
                        timeText.setBackgroundResource(R.drawable.editor_music_time_bg);
                        timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));
                        // The start time is read back from the layout manager's pixel offset and
                        // reported only if it differs from lastSecond.
                        final long seconds = layoutManager.offsetToTime();
                        Logger.debug(TAG, "On idle: " + seconds + ", previous: " + lastSecond
                                + ", animating: " + smoothScrolling);
                        if (lastSecond != seconds) {
                            if (!smoothScrolling) {
                                // Only report the start time for scrolls not started by scrollToTime
                                listener.onStartTimeChanged(seconds);
                            }
                            lastSecond = seconds;
                        }
                        // The earlier full stop reset targetTime to 0, so resuming through
                        // togglePlay restarts the preview from the new start.
                        if (maxStopVisible) {
                            // Play it
                            togglePlay();
                            maxStopVisible = false;
                        }
                    }
                    // Runs at idle whether or not a listener is set, and only once because it is
                    // cleared right after.
                    if (null != pendingAction) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    smoothScrolling = false;
                }
            }
        });

        // offsetToTime and timeToOffset convert through this unit, so it must equal perItemTime.
        layoutManager.setTimeUnit(perItemTime);

        toggleButton = findViewById(R.id.music_clip_play_stop);
        toggleButton.setOnClickListener(this);
        confirmButton = findViewById(R.id.music_clip_confirm);
        confirmButton.setOnClickListener(this);
        // 40dp matches WaveLayoutManager's startPadding, so the start mask covers the lead-in gap
        // before item 0.
        final int itemWidth = DensityUtils.dpToPx(getContext(), 40f);
        final View unClipViewStart = findViewById(R.id.music_unclip_start);
        unClipViewStart.getLayoutParams().width = itemWidth;
        final View unClipViewEnd = findViewById(R.id.music_unclip_end);
        float unClipWidth = getResources().getDimension(R.dimen.music_unclip_end_inset);
        // The end mask is 40dp minus half of the inset dimension.
        unClipWidth = itemWidth - unClipWidth / 2;
        unClipViewEnd.getLayoutParams().width = (int) unClipWidth;

        playIcon = findViewById(R.id.music_clip_play_status);
        cursorImage = findViewById(R.id.music_clip_cursor);
        MusicClipView self = this;
        cropButton = findViewById(R.id.music_clip_play);
        cropButton.setOnClickListener(v -> self.onCropClick(v));

        musicComponent = ComponentFactory.Companion.getInstance().getMusicComponent();
        if (null != musicComponent) {
            // The clip-result callback registered here is cleared in release.
            musicComponent.setMusicCallback(s -> self.onMusicClipped(s));
        }
    }

    /**
     * Click debounce, event log, then the same toggle as the play/pause path.
     */
    private void onCropClick(View view) {
        if (!ClickUtils.canClick()) {
            return;
        }

        EventTracker.logEvent("template_music_crop_click");

        togglePlay();
    }

    private void onMusicClipped(final String newPath) {
        Logger.error(TAG, "Music clipped " + newPath);
        if (null != listener) {
            listener.showNormalLoading(false);
        }

        notifyMusicClipped(newPath);
    }

    /**
     * Converts time to pixels with the layout manager's current item width and scrolls by that
     * amount from the current position. The runnable becomes pendingAction and runs at idle, while
     * a non-positive offset runs it at once without scrolling.
     */
    private void scrollToOffset(long time, final Runnable runnable) {
        int offset = layoutManager.timeToOffset(time);
        Logger.error(TAG, "Scroll to " + offset);
        if (offset > 0) {
            smoothScrolling = true;
            pendingAction = runnable;
            recyclerView.smoothScrollBy(offset, 0);
        } else if (null != runnable) {
            // Run directly
            runnable.run();
        }
    }

    /**
     * Re-enables confirm, which onClick disabled, then reports an item built from the new path,
     * the current start time and audioInfo's type and original path ("Local" and "" when audioInfo
     * is null). An empty or null path reports null instead.
     */
    private void notifyMusicClipped(String newPath) {
        confirmButton.setClickable(true);
        BeatMusicItem item = null;
        if (!TextUtils.isEmpty(newPath)) {
            item = new BeatMusicItem();
            item.id = BeatMusicItem.DEFAULT.id;
            item.type = null == audioInfo ? "Local" : audioInfo.type;
            item.path = newPath;
            item.startTime = getStartTime();
            item.originalPath = null == audioInfo ? "" : audioInfo.originalPath;
            item.position = musicPosition;
        }
        if (null != listener) {
            listener.onMusicClipConfirmed(item);
        }
    }

    /**
     * targetTime selects the case: equal to clipDuration is a full stop that reports the start
     * time, hides the cursor and resets targetTime to 0; below it is a pause that keeps the cursor
     * and targetTime for resuming; above it nothing happens. The first two cases then switch the
     * icon and time label to stopped style, cancel the animator and send onStopMusicPlay.
     */
    private void stopPlayback() {
        if (targetTime <= clipDuration) {
            if (targetTime == clipDuration) {
                long offset = layoutManager.offsetToTime();
                if (null != listener) {
                    listener.onStartTimeChanged(offset);
                }
                cursorImage.setVisibility(View.GONE);
                targetTime = 0;
                playing = false;
                animating = false;
            }

            animationEnded = true;
            timeText.setBackgroundResource(R.drawable.sp_editor_music_corner_bg);
            timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_999999));
            playIcon.setImageResource(R.drawable.editor_music_start_play);

            if (null != playAnimator) {
                // Stop animation
                playAnimator.cancel();
            }

            if (null != listener) {
                listener.onStopMusicPlay();
            }
        }
    }

    /**
     * With a 60000 ms track, a 15000 ms clip and a start of 10000 this gives 25000; when the clip
     * covers the whole track it is the track length.
     */
    private long getEndTime() {
        return clipDuration < totalDuration ? getStartTime() + clipDuration : totalDuration;
    }

    private long getStartTime() {
        return layoutManager.offsetToTime();
    }

    public void clickToggle() {
        toggleButton.performClick();
    }

    /**
     * Pausing stores the animator's elapsed time in targetTime so startPlayback can seek back to
     * it; the animator only exists after setClipDurationTime, so that must run before playback
     * starts.
     */
    public void togglePlay() {
        if (playing) {
            // Stop it
            targetTime = playAnimator.getCurrentPlayTime();
            stopPlayback();
        } else {
            // Play it
            startPlayback();
        }
        // Clearing scrolledByUser lets the next drag stop playback again.
        scrolledByUser = false;
        playing = !playing;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void release() {
        Logger.debug(TAG, "Destroy");
        if (null != musicComponent) {
            musicComponent.setMusicCallback(null);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        savedOffset = lastSecond;
    }

    public void reset() {
        lastSecond = 0;
        savedOffset = 0;
        layoutManager.setHorizontalOffset(0);
        recyclerView.requestLayout();
    }

    /**
     * Waits for the next pre-draw so the layout manager has measured the item width before time
     * becomes pixels, and postInvalidate asks for that draw. A non-positive time runs the runnable
     * at once.
     */
    public void scrollToTime(final long time, final Runnable runnable) {
        Logger.error(TAG, "Scroll to time " + time);
        if (time > 0) {
            OneShotPreDrawListener.add(recyclerView, () -> scrollToOffset(time, runnable));
            postInvalidate();
        } else if (null != runnable) {
            runnable.run();
        }
    }

    /**
     * Clearing animationEnded lets a natural animator end do the full stop; the seek uses
     * targetTime, which is 0 after a full stop or the paused time after a pause.
     */
    public void startPlayback() {
        animationEnded = false;
        playIcon.setImageResource(R.drawable.editor_music_stop_play);
        timeText.setBackgroundResource(R.drawable.editor_music_time_bg);
        timeText.setTextColor(ContextCompat.getColor(getContext(), R.color.color_FFFFFF));

        // Start playing
        if (null != playAnimator) {
            playAnimator.setCurrentPlayTime(targetTime);
            playAnimator.start();
        }

        if (null != listener) {
            listener.onStartMusicPlay();
        }
    }

    /**
     * Refreshes the time label from the current offset and requests a new layout so the strip
     * picks up changed clip values.
     */
    public void updateMaxStopView() {
        Log.e(TAG, "updateMaxStopView: " + layoutManager.getScrollOffsetNegated() + ", duration=" + itemCount);

        final long currentOffset = layoutManager.offsetToTime();
        timeText.setText(formatTime(currentOffset));

        recyclerView.refresh();
        recyclerView.requestLayout();
    }

    public BeatMusicItem getAudioInfo() {
        return audioInfo;
    }

    public int getCurrentMusicPosition() {
        return musicPosition;
    }

    @Override
    public void onClick(final View view) {
        if (!ClickUtils.canClick()) {
            return;
        }

        EventTracker.logEvent("template_music_crop_click");

        // This button acts as cancel: resetPlayback stops sound and animation without moving the
        // cursor or start time, then the listener is told.
        if (view.getId() == R.id.music_clip_play_stop) {
            if (null != listener && listener.canOperate()) {
                resetPlayback();
                listener.onMusicClipCanceled();
            }
        } else if (view.getId() == R.id.music_clip_confirm) {
            // audioInfo is used without a check here. All branches end in
            // notifyMusicClipped, either directly or through the music callback, and that makes
            // confirm clickable again.
            if (null != listener && listener.canOperate()) {
                // Disable it
                confirmButton.setClickable(false);
                resetPlayback();

                final long startTime = getStartTime();
                final String path = audioInfo.path;

                // Clips afresh when the start moved, there is no clipped file, the path is still
                // the original, or the file is gone; the range runs from the current start to
                // getEndTime. Otherwise the existing clipped path is reused.
                if (startTime != audioInfo.startTime
                        || TextUtils.isEmpty(path)
                        || path.equals(audioInfo.originalPath)
                        || !new File(path).exists()) {
                    if (null != musicComponent) {
                        listener.showNormalLoading(true);
                        musicComponent.clipMusic(context, audioInfo.originalPath, startTime, getEndTime());
                    } else {
                        notifyMusicClipped(null);
                    }
                } else {
                    Logger.error(TAG, "Music already clipped " + path);
                    notifyMusicClipped(path);
                }
            }
        }
    }

    public void setAudioInfo(BeatMusicItem info) {
        audioInfo = info;
    }

    /**
     * Must run after setDuration, since it reads totalDuration, itemCount and padding; a
     * non-positive time leaves everything unchanged.
     */
    public void setClipDurationTime(final long time) {
        if (time <= 0) {
            return;
        }

        if (totalDuration <= time) {
            clipDuration = totalDuration;
            clipItemCount = itemCount;
        } else {
            clipDuration = time;
            clipItemCount = (int) (time / perItemTime);
            Logger.debug(TAG, "Clip items = " + clipItemCount + ", should be 5!");
        }

        if (clipItemCount >= itemCount) {
            layoutManager.setClipRatio(0);
        } else {
            // (ItemCount * PerTime - padding) - clip_duration
            float ratio = (itemCount * perItemTime - padding - time) * 1.0f / perItemTime;
            layoutManager.setClipRatio(ratio);
        }

        // The clip item count becomes the display index from which getVisibleRect starts.
        layoutManager.setDisplayOffsetIndex(clipItemCount);
        prepareAnimator();
    }

    public void setCurrentMusicPosition(int position) {
        musicPosition = position;
    }

    /**
     * The item count is the ceiling of duration / perItemTime. For example 58000 ms with 3000 ms
     * items gives 20 items, 2000 ms padding, 1000 ms in the last item, and lastItemWidth = 2/3 of
     * an item width, the part past the track end. A zero duration leaves the adapter at its
     * previous count.
     */
    public void setDuration(long duration) {
        totalDuration = duration;
        itemCount = (int) (duration % perItemTime == 0 ? duration / perItemTime : (duration + perItemTime) / perItemTime);
        Logger.debug(TAG, "Total items = " + itemCount);
        padding = itemCount * perItemTime - duration;

        if (itemCount > 0) {
            adapter.setItemCount(itemCount);
        }

        // The last item width in pixel
        int remainingTime = (int) (duration % perItemTime);
        if (remainingTime > 0) {
            float totalWidth = getResources().getDimension(R.dimen.music_clip_item_width);
            lastItemWidth = (int) (totalWidth * ((perItemTime - remainingTime) * 1.0f / perItemTime));
        } else {
            lastItemWidth = 0;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        cropButton.setClickable(enabled);
        recyclerView.setEnabled(enabled);
    }

    public void setOnMusicClipListener(MusicClipListener listener) {
        this.listener = listener;
    }

    /**
     * Call before setDuration and setClipDurationTime, which both divide by perItemTime.
     */
    public void setPerItemOccupiedTime(long time) {
        perItemTime = time;
        layoutManager.setTimeUnit(perItemTime);
    }

    /**
     * The items are just indices 0..n-1; each bound view shows the item layout, plus an
     * end-of-track tip on the last one.
     */
    class ClipAdapter extends SimpleRecyclerAdapter<Integer> {
        ClipAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        public AdapterViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(mContext).
                    inflate(R.layout.editor_music_clip_view_item, viewGroup, false);
            return new AdapterViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(AdapterViewHolder holder, int position) {
            final int itemCount = getItemCount();

            View itemTipView = holder.getView(R.id.music_cut_last_item_tip);
            // Adapt TIP
            if (itemCount >= 5 && position == itemCount - 1 && lastItemWidth > 0) {
                ConstraintLayout.LayoutParams lp;
                lp = (ConstraintLayout.LayoutParams) itemTipView.getLayoutParams();
                lp.width = lastItemWidth;
                itemTipView.setVisibility(VISIBLE);

                if (LayoutUtil.isRtl(MusicClipView.this.getContext())) {
                    lp.setMarginEnd((int) MusicClipView.this.getResources().getDimension(R.dimen.music_clip_item_width)
                            - lastItemWidth);
                    itemTipView.setLayoutParams(lp);
                }
            } else {
                itemTipView.setVisibility(GONE);
            }
        }

        /**
         * Replaces the items with 0..count-1 and redraws every item.
         */
        public void setItemCount(int count) {
            if (items == null) {
                items = new ArrayList<>();
            }
            items.clear();
            for (int i = 0; i < count; i++) {
                items.add(i);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
