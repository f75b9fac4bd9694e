package video

import android.content.Context
import android.graphics.Point
import com.cydelor.codecsdk.util.GxMediaUtil

/** The sizes that a clipped video is made at. */
object VideoSizeUtils {
    /** The short side that a clip keeps at most: the editor's 720p export. */
    private const val MAX_SHORT_SIDE = 720

    /** The video's size and length as the codec reads them (zero when it reads no video). */
    @JvmStatic
    fun getVideoInfo(context: Context, path: String): VideoInfo2 {
        val info = GxMediaUtil.getMediaInfo(path)
        return VideoInfo2(info.width, info.height, info.duration)
    }

    @JvmStatic
    fun getVideoSize(info: VideoInfo2): Point = Point(info.width, info.height)

    /** The size scaled down to a short side of 720 (even sides), or the size itself when smaller. */
    @JvmStatic
    fun compressSize(size: Point): Point {
        val shortSide = minOf(size.x, size.y)
        if (shortSide <= MAX_SHORT_SIDE) return size
        val scale = MAX_SHORT_SIDE.toFloat() / shortSide
        return Point((size.x * scale).toInt() / 2 * 2, (size.y * scale).toInt() / 2 * 2)
    }
}
