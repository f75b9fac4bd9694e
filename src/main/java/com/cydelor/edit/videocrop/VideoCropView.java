/*
 * Plays a looping video for cropping through a FaceTask player whose output Surface wraps the
 * renderer's SurfaceTexture, and tracks a clip start and end chosen on a thumbnail strip. Playback
 * starts once the GL surface exists: the renderer's external callback posts playVideo to the UI
 * thread, the player prepares, and onPrepared seeks to clipStart and resumes. The flags paused,
 * playing, loading and seeking are shared by the player callbacks, the renderer callback and the
 * public controls, and they stop a resume while the host is paused. onPause releases the GL
 * texture and the Surface, so onResume or the next surface creation rebuilds the player.
 */
package com.cydelor.edit.videocrop;

import android.content.Context;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.cydelor.common.utils.Logger;
import com.cydelor.edit.StringRes;

import app.player.FaceTask;
import app.player.PlayerCallback;
import toast.ToastUtil;
import glview.BaseGlView;
import glview.GlRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoCropView extends BaseGlView implements View.OnClickListener {

    private String videoPath;
    /**
     * Captured in onPause before pausePlayback clears playing; onResume uses it to decide whether
     * to rebuild the player.
     */
    private boolean wasPlayingBeforePause;
    private long clipStart, clipEnd;
    private long clipDuration;
    /**
     * The start given to setClipRange; hasClipChanged compares clipStart against it.
     */
    private long originalClipStart;

    private boolean paused;
    private boolean playing;
    /**
     * True from playVideo until onPrepared; it is also read in the renderer's surface-created
     * callback outside the post to the UI thread.
     */
    private volatile boolean loading;
    /**
     * Set when pauseForScrub stops playback, so the next togglePlayback restarts from clipStart
     * instead of the scrubbed position.
     */
    private boolean resumeOnClick;
    private boolean seekComplete;

    /**
     * Runs once when the next seek discontinuity arrives.
     */
    private Runnable seekCallback;

    private VideoCropRenderer renderer;
    private FaceTask player;
    private VideoPlayStateListener statusListener;
    private Surface surface;
    private TextureUpdateListener textureUpdateListener;

    public VideoCropView(Context context) {
        super(context);
        initListeners();
    }

    /**
     * Returns false instead of throwing when the player rejects the path, so playVideo can show a
     * toast and return.
     */
    private static boolean trySetSource(FaceTask task, String videoPath) {
        try {
            task.play(videoPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void initListeners() {
        setOnClickListener(this);
        setSurfaceTextureListener(this);
    }

    private void initPlayer() {
        player = new FaceTask(getContext());
        player.setRepeating(true);
        player.setVolume(1.0f);

        player.setPlayerListener(new PlayerCallback() {

            @Override
            public void onPrepared() {
                // Cleared before the paused check, so a later surface creation is no longer
                // blocked by the loading guard.
                loading = false;
                if (paused) {
                    return;
                }

                if (player != null) {
                    // A clipStart of 0 needs no seek; otherwise playback begins at the saved clip
                    // start.
                    if (clipStart > 0) {
                        player.seekTo(clipStart);
                    }
                    resumeTask.run();
                }
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                if (renderer != null) {
                    renderer.setRotation(unappliedRotationDegrees);
                }
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                // Only a seek started through seekTo sets seeking, so only that seek completes
                // here; discontinuities for other reasons are ignored.
                if (seeking && reason == Player.DISCONTINUITY_REASON_SEEK) {
                    seeking = false;
                    Log.d("VideoCropView", "Seek done.");
                    seekComplete = true;

                    // Cleared before it runs, so the callback can start a new seek with its own
                    // callback without having it wiped.
                    Runnable temp = seekCallback;
                    seekCallback = null;
                    if (temp != null) {
                        temp.run();
                    }
                }
            }
        });
    }

    private void pausePlayback() {
        // Does nothing unless playing, so repeated calls send onVideoPause only once.
        if (player != null && playing) {
            player.pause();
            playing = false;

            if (renderer != null) {
                renderer.setPaused(true);
            }

            if (statusListener != null) {
                statusListener.onVideoPause();
            }
        }
    }

    private void playVideo() {
        Log.d("VideoCropView", "Play video. path=" + videoPath);
        // loading stays true until onPrepared, which stops the surface-created callback from
        // starting a second player in the meantime.
        loading = true;
        playing = false;
        initPlayer();
        boolean playSuccess = trySetSource(player, videoPath);
        if (!playSuccess) {
            ToastUtil.show(getContext(), StringRes.video_load_failed);
            releaseSurface();
            loading = false;
            player.release();
            player = null;
            return;
        }

        // Needs the renderer's SurfaceTexture, so it must run after the renderer's
        // onSurfaceCreated; the surface-created path and the isTextureReady check in onResume
        // ensure that order.
        surface = new Surface(renderer.getSurfaceTexture());
        player.setSurface(surface);
    }

    private void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    private void seekTo(Runnable callback) {
        if (player == null) {
            return;
        }

        // seeking must be set before the seek so onPositionDiscontinuity recognises it; playback
        // resumes first, then the callback is stored.
        seeking = true;
        resumeTask.run();

        seekCallback = callback;
        Log.d("VideoCropView", "SeekTo=" + (int) clipStart);
        player.seekTo((int) clipStart);
    }

    private static int toSeekPosition(long position) {
        // Maps a position to its thumbnail index by truncating division; with a THUMB_DURATION of
        // 1000, for example, positions 2100 and 2900 both give 2.
        return (int) (position * 1.0f / VideoCropConfig.THUMB_DURATION);
    }

    @Override
    protected void initRenderer() {
        renderer = new VideoCropRenderer(this);
        renderer.setExternalRenderer(new GlRenderer.RendererCallback() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Logger.debug("VideoCropView", "Surface created! prepare player=" + loading);
                // A player is already preparing, so starting another is skipped.
                if (loading) {
                    return;
                }

                // Player work moves to the UI thread; a player whose Surface was released in
                // onPause is discarded and rebuilt on the new SurfaceTexture.
                post(() -> {
                    Logger.debug("VideoCropView", "Surface created! path=" + videoPath + ", paused=" + paused + ", surface=" + surface);
                    if (!TextUtils.isEmpty(videoPath) && !paused) {
                        if (player == null) {
                            playVideo();
                        } else if (surface == null || !surface.isValid()) {
                            player.release();
                            playVideo();
                        }
                    }
                });
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            @Override
            public void onDrawFrame(GL10 gl) {
            }
        });

        setRenderer(renderer);
        setRenderMode(0);
        requestRender();
    }

    @Override
    public void onRelease() {
        if (player != null) {
            Log.d("VideoCropView", "Release");
            // stop is called only while playing; release always follows, and clearing the field
            // makes later calls see no player.
            if (playing) {
                player.stop();
            }
            playing = false;
            player.release();
            player = null;
        }
    }

    public boolean hasClipChanged() {
        return originalClipStart != clipStart;
    }

    public long getClipStart() {
        return clipStart;
    }

    private boolean seeking = false;

    public void onClipRangeChanged(long start, long end) {
        // Resets the seek state, so a seek completion that arrives afterwards is no longer treated
        // as finished.
        seeking = false;

        Log.d("VideoCropView", "ClipRangeChanged. paused=" + paused + ", playing=" + playing);
        // Range changes are ignored while playing or paused, and clipStart stays unchanged.
        if (player == null || paused || playing) {
            return;
        }

        // if thumb clip changed, seek new position video.
        if (toSeekPosition(clipStart) != toSeekPosition(start)) {
            // The old clipStart is compared with the new start before it is stored, so dragging
            // within one thumbnail does not seek.
            int position = (int) start;
            Log.d("VideoCropView", "Thumb Changed. seekTo=" + position);
            player.seekTo(position);
        }

        clipStart = start;
        clipEnd = end;
    }

    public void togglePlayback() {
        if (player == null || !isEnabled()) {
            return;
        }

        Log.d("VideoCropView", "Click. video playing =" + playing);
        if (playing) {
            pausePlayback();
            resumeOnClick = false;
        } else {
            // After a scrub pause, playback restarts from clipStart instead of where scrubbing
            // left the player.
            if (resumeOnClick) {
                player.seekTo((int) clipStart);
            }
            resumeTask.run();
        }
    }

    public void tapIfPlaying() {
        if (player != null && isEnabled() && playing) {
            performClick();
        }
    }

    public void resumePlayback() {
        // Seeks to clipStart with resumeTask as the completion callback; resumeTask does nothing
        // if seekTo has already started playback.
        seekTo(resumeTask);
    }

    public void tapIfPaused() {
        if (player != null && isEnabled() && !playing) {
            togglePlayback();
        }
    }

    private final Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("VideoCropView", "ResumePlayer. pause=" + paused + ", playing=" + playing);
            // Callers check that player is not null before this runs. paused blocks a resume while
            // the host is paused, and playing makes repeated calls do nothing.
            if (!paused && !playing) {
                playing = true;
                player.resume();
                if (renderer != null) {
                    renderer.setPaused(false);
                }

                if (statusListener != null) {
                    statusListener.onVideoPlay();
                }
            }
        }
    };

    @Override
    public void onClick(View view) {
        if (player == null || !isEnabled()) {
            return;
        }
        Log.d("VideoCropView", "Click. video playing =" + playing);
        // A tap only ever pauses; resuming goes through togglePlayback or resumePlayback.
        pausePlayback();
    }

    public void setClipRange(long clipStart, long clipDuration) {
        this.clipDuration = clipDuration;
        this.originalClipStart = clipStart;
        this.clipStart = clipStart;
        // Sets the current start and the original start together, so hasClipChanged stays false
        // until onClipRangeChanged moves the start.
        this.clipEnd = clipStart + clipDuration;
    }

    public void pauseForScrub() {
        if (player != null) {
            // Unlike pausePlayback, this does not tell the renderer to pause and sends
            // onVideoStop; resumeOnClick makes the next toggle seek back to clipStart.
            if (playing) {
                player.pause();
                resumeOnClick = true;
            }
            playing = false;
            if (statusListener != null) {
                statusListener.onVideoStop();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Logger.debug("VideoCropView", "onPause, playing=" + playing);
        paused = true;
        // Must be read before pausePlayback sets playing to false.
        wasPlayingBeforePause = playing;
        pausePlayback();

        if (renderer != null) {
            // Frees the GL texture and SurfaceTexture through the GL queue; the Surface that wraps
            // them is released next, so any player kept past this point needs a new Surface.
            renderer.pause();
        }
        releaseSurface();
    }

    public void setClipArea(RectF area) {
        renderer.setClipArea(area);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
    }

    public void setTextureUpdateListener(TextureUpdateListener l) {
        textureUpdateListener = l;
    }

    public void setVideoSource(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoStatusListener(VideoPlayStateListener listener) {
        this.statusListener = listener;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        Logger.debug("VideoCropView", "onResume! path=" + videoPath + ", created=" + renderer.isTextureReady() + ", surface=" + surface);

        // Without a live texture, playback is left to the surface-created callback, which runs
        // once the GL surface is rebuilt.
        if (!renderer.isTextureReady() || TextUtils.isEmpty(videoPath)) {
            return;
        }

        // A player that was playing is rebuilt because its Surface was released in onPause.
        if (player != null && wasPlayingBeforePause) {
            wasPlayingBeforePause = false;
            player.release();
            playVideo();
        } else if (player == null) {
            playVideo();
        } else if (surface == null) {
            surface = new Surface(renderer.getSurfaceTexture());
            player.setSurface(surface);
        }
    }

    interface OnPreparedListener {
    }
}
