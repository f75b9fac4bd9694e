package video

/** A video's picture size and its length (ms), as the codec reads them. */
data class VideoInfo2(val width: Int, val height: Int, val duration: Long)
