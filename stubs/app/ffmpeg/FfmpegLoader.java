// Stand-in for the native codec's library loader (the FFmpeg-based native libraries are not in the
// tree and do not run on this host): it loads nothing, so the codec's native calls stay unbound.
package app.ffmpeg;

public final class FfmpegLoader {
    public static void load(String caller) {
    }
}
