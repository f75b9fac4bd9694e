package com.cydelor.edit.videocrop;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the crop page's video view: sizes it to cover the crop frame, moves it under the frame as
 * the overlay is dragged, and plays the clip that the timeline picks. The clip padding is the
 * video's offset from the frame's centre in fractions of the shown video; the thumbnail clip area
 * is the part of the video inside the frame, in fractions of the video (what the clip keeps).
 */
public class VideoCropLayout extends FrameLayout implements VideoCropOverlay.VideoOverlayCallback,
        VideoClipStateListener, VideoClipRangeListener, VideoClipPlayListener {

    private final VideoCropView videoView;
    private final Rect frame = new Rect();
    private final RectF clipArea = new RectF(0f, 0f, 1f, 1f);
    private final RectF thumbnailClipArea = new RectF(0f, 0f, 1f, 1f);
    private final PointF clipPadding = new PointF();
    private final PointF originalPadding = new PointF();
    private int videoWidth, videoHeight;

    public VideoCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoCropView(context);
        addView(videoView, new LayoutParams(0, 0));
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        place();
    }

    public void setVideoSource(String path) {
        videoView.setVideoSource(path);
    }

    public void setClipRange(long start, long duration) {
        videoView.setClipRange(start, duration);
    }

    public void setClipPadding(PointF padding) {
        clipPadding.set(padding);
        originalPadding.set(padding);
        place();
    }

    public void setClipArea(RectF area) {
        clipArea.set(area);
        videoView.setClipArea(area);
    }

    public void setVideoStatusListener(VideoPlayStateListener listener) {
        videoView.setVideoStatusListener(listener);
    }

    public long getClipStart() {
        return videoView.getClipStart();
    }

    public RectF getClipArea() {
        return clipArea;
    }

    public RectF getThumbnailClipArea() {
        return thumbnailClipArea;
    }

    public PointF getClipPadding() {
        return clipPadding;
    }

    /** Whether the user moved the clip's start or the video under the frame. */
    public boolean hasChanges() {
        return videoView.hasClipChanged() || !clipPadding.equals(originalPadding.x, originalPadding.y);
    }

    /** The clip is being made: playback stops and the video takes no input until resetClip. */
    public void startClip() {
        videoView.pauseForScrub();
        videoView.setEnabled(false);
        setEnabled(false);
    }

    public void resetClip() {
        videoView.setEnabled(true);
        setEnabled(true);
    }

    public void pause() {
        videoView.onPause();
    }

    public void resume() {
        videoView.onResume();
    }

    public void release() {
        videoView.onRelease();
    }

    @Override
    public void onCropAreaChanged(Rect area) {
        frame.set(area);
        place();
    }

    @Override
    public void onVideoDrag(float dx, float dy) {
        if (!isEnabled() || videoView.getWidth() == 0 || videoView.getHeight() == 0) {
            return;
        }
        clipPadding.offset(dx / videoView.getWidth(), dy / videoView.getHeight());
        place();
    }

    @Override
    public void onVideoTap() {
        videoView.togglePlayback();
    }

    @Override
    public void onPlayingChanged(boolean scrolling) {
        if (scrolling) {
            videoView.pauseForScrub();
        } else {
            videoView.resumePlayback();
        }
    }

    @Override
    public void onRangeChanged(long start, long end) {
        videoView.onClipRangeChanged(start, end);
    }

    @Override
    public void onPlayFinished() {
        videoView.resumePlayback();
    }

    /** Covers the frame with the video, offset by the padding as far as the video still covers it. */
    private void place() {
        if (frame.isEmpty() || videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        float scale = Math.max(frame.width() * 1f / videoWidth, frame.height() * 1f / videoHeight);
        float shownWidth = videoWidth * scale, shownHeight = videoHeight * scale;
        float maxX = (shownWidth - frame.width()) / 2f / shownWidth;
        float maxY = (shownHeight - frame.height()) / 2f / shownHeight;
        clipPadding.set(Math.max(-maxX, Math.min(maxX, clipPadding.x)), Math.max(-maxY, Math.min(maxY, clipPadding.y)));

        float left = frame.exactCenterX() - shownWidth / 2f + clipPadding.x * shownWidth;
        float top = frame.exactCenterY() - shownHeight / 2f + clipPadding.y * shownHeight;
        thumbnailClipArea.set((frame.left - left) / shownWidth, (frame.top - top) / shownHeight,
                (frame.right - left) / shownWidth, (frame.bottom - top) / shownHeight);

        LayoutParams params = (LayoutParams) videoView.getLayoutParams();
        params.width = Math.round(shownWidth);
        params.height = Math.round(shownHeight);
        videoView.setLayoutParams(params);
        videoView.setX(left);
        videoView.setY(top);
    }
}
