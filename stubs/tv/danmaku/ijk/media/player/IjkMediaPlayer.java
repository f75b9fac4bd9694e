// Stand-in for ijkplayer's IjkMediaPlayer (native FFmpeg player; not served by any registry here).
// A plain player: it plays no sound. It keeps its source, state and position; a prepare of an
// existing file is reported prepared (fully buffered) on the main thread, a seek as complete.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the source, state and position but plays no audio, unlike ijkplayer, which decodes and
 * plays; prepare and seek callbacks arrive on the main thread, and the position grows with uptime
 * while playing.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String source;
    private boolean prepared;
    private boolean playing;
    private long position;
    private long startedAt;
    private OnPreparedListener onPrepared;
    private OnBufferingUpdateListener onBuffering;
    private OnSeekCompleteListener onSeekComplete;

    public void setDataSource(String path) throws IOException {
        // Only an existing file passes, unlike ijkplayer, which also opens network URLs.
        if (path == null || !new File(path).isFile()) throw new IOException("no such file: " + path);
        source = path;
    }

    public void setLooping(boolean looping) {
    }

    public void setVolume(float left, float right) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBuffering = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekComplete = listener;
    }

    public void prepareAsync() {
        if (source == null) throw new IllegalStateException("no data source");
        main.post(() -> {
            prepared = true;
            if (onBuffering != null) onBuffering.onBufferingUpdate(this, 100);
            if (onPrepared != null) onPrepared.onPrepared(this);
        });
    }

    public void start() {
        if (!prepared || playing) return;
        playing = true;
        startedAt = SystemClock.uptimeMillis();
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void reset() {
        stop();
        source = null;
        position = 0;
    }

    public void release() {
        reset();
        main.removeCallbacksAndMessages(null);
    }

    public void seekTo(long msec) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
        main.post(() -> {
            if (onSeekComplete != null) onSeekComplete.onSeekComplete(this);
        });
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    }
}
