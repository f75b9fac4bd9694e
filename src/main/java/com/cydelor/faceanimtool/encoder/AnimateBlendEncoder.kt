/*
 * Blends a still image with one or more face videos frame by frame and encodes the result into an
 * MP4, with an optional audio track muxed in, then copies it to the configured save path. Callers
 * set a config, and optionally a listener and a watermark, before calling start. A MainScope
 * coroutine opens the readers, sizes the image, builds the blend engine and the encoder, then
 * posts the frame loop to a dedicated GL thread. From that hand-off the GL block owns and releases
 * every reader, renderer and the encoder, while results go back to the listener on the main scope.
 */
package com.cydelor.faceanimtool.encoder

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.opengl.GLES20
import android.opengl.Matrix as GlMatrix
import android.util.Log
import bitmapconvert.BitmapConverter
import blendrender.DefaultBlendRenderer
import codec.AudioReader
import codec.VideoEncoder
import codec.VideoReader
import codecerror.ErrorInfo
import com.cydelor.codecsdk.base.auto.AutoCodecFactory
import com.cydelor.codecsdk.base.bean.VideoFrame
import com.cydelor.codecsdk.base.param.EncodeParam
import com.cydelor.codecsdk.base.strategy.VideoPtsInfo
import com.cydelor.codecsdk.ffmpeg.util.FFmpegUtil
import com.cydelor.faceanimtool.FaceAnimBlendEngine
import com.cydelor.imagetool.BitmapTool
import filter.FilterRender
import glthread.GlThread
import app.gl.TextureUtils
import java.io.File
import java.nio.ByteBuffer
import kotlin.math.min
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pixel.PixelReader
import renderer.BlendRenderer
import texture.TextureParam

/**
 * Per-run renderers, the upload texture and the watermark caches live in fields and are reset at
 * the end of each GL loop, so a later start recreates them.
 */
class AnimateBlendEncoder(application: Context) {
    companion object {
        private const val TAG = "AnimateBlendEncoder"
    }

    private val mContext = application.applicationContext
    private val mScope = MainScope()
    /**
     * Started in init and quit only in release, so every run's frame loop and all GL resource
     * calls execute on this thread.
     */
    private val mGlThread = GlThread()

    private var mJob: Job? = null
    private lateinit var mConfig: AnimateBlendConfig
    /**
     * Frame total of the current run, set during setup and reused for the final 100% progress
     * callback.
     */
    private var mFrameCount = 0
    private var mListener: BlendListener? = null

    // 使用全局的 PixelReader
    private val mPixelReader = PixelReader()

    /**
     * Share of the progress range reported by the frame loop; setConfig picks 0.98 without audio
     * and 0.9 with audio.
     */
    private var mProgressScale = 0.9f
    private var mProgressRest = 0.1f

    private var mAudioReader: AudioReader? = null

    private var mWatermarkBitmap: Bitmap? = null
    private var mWatermarkRect: Rect? = null
    private var mWaterMarkHelper: WatermarkHelper? = null
    private var mCostTimeSum = 0L

    private var mFilterRender: FilterRender? = null
    private var mBlendRenderer: BlendRenderer? = null
    /**
     * 0 means no upload texture exists yet; encodeVideoFrame creates it lazily and the end of the
     * GL loop deletes it and resets it to 0.
     */
    private var mTextureId = 0
    /**
     * Written by cancel on the caller's thread and polled by the loop on the GL thread, hence
     * volatile.
     */
    @Volatile
    private var mCancelled = false
    @Volatile
    private var mPaused = false

    init {
        Log.d(TAG, "init: initThread")
        mGlThread.start()
    }

    /**
     * Maps the display width to a level and then steps it down once: a 1080-pixel-wide display
     * gives HEIGHT, degraded to MIDDLE (max side 720), while a 720-wide display ends at LOW (540).
     */
    private fun screenVideoLevel(): VideoLevel {
        val metrics = mContext.resources.displayMetrics
        val screenSize = Point(metrics.widthPixels, metrics.heightPixels)
        val screenWidth = screenSize.x
        var level = when {
            screenWidth > 720 -> VideoLevel.HEIGHT
            screenWidth == 720 -> VideoLevel.MIDDLE
            else -> VideoLevel.LOW
        }
        // 降一档
        level = level.degrade()
        return level
    }

    /**
     * 计算原图输出的大小
     */
    internal fun calcEncodeSize(imageWidth: Int, imageHeight: Int, rotate: Int = 0): Pair<Int, Int> {
        val imageSize = PointF(imageWidth.toFloat(), imageHeight.toFloat())
        val screenLevel = screenVideoLevel()

        // The image's shorter side is clamped to the level's x and the other side follows the
        // aspect ratio; e.g. 1920x1080 with rotate 0 on a 1080-wide display gives height min(720,
        // 1080) = 720 and width 1920*720/1080 = 1280.
        val maxSide = screenLevel.x.toFloat()

        val transformedImageSize = if (rotate % 180 == 0) {
            PointF(imageSize.x, imageSize.y)
        } else {
            PointF(imageSize.y, imageSize.x)
        }

        var width = 1f
        var height = 1f
        if (transformedImageSize.x >= transformedImageSize.y) {
            height = min(maxSide, transformedImageSize.y)
            width = imageSize.x * height * 1f / imageSize.y
        } else {
            width = min(maxSide, transformedImageSize.x)
            height = imageSize.y * width * 1f / imageSize.x
        }

        // Both sides are truncated down to a multiple of 16, e.g. 1000 becomes 992; a side below
        // 16 becomes 0.
        val resW = (width.toInt() / 16) * 16
        val resH = (height.toInt() / 16) * 16

        return Pair(resW, resH)
    }

    /**
     * Must be called before start. A null or empty audio path gives the frame loop 98% of the
     * progress range, otherwise 90%.
     */
    fun setConfig(config: AnimateBlendConfig) {
        Log.d(TAG, "setConfig: config = $config")
        this.mConfig = config
        if (config.audioPath.isNullOrEmpty()) {
            mProgressScale = 0.98f
            mProgressRest = 0.02f
        } else {
            mProgressScale = 0.9f
            mProgressRest = 0.1f
        }
    }

    fun setListener(listener: BlendListener) {
        this.mListener = listener
    }

    /**
     * Passing null removes the watermark; otherwise a new helper built from the param is used by
     * both encode paths.
     */
    fun setWatermark(param: WatermarkParam?) {
        mWaterMarkHelper = if (param == null) {
            null
        } else {
            WatermarkHelper(mContext, param)
        }
    }

    fun start() {
        Log.d(TAG, "startTask: ")
        if (!::mConfig.isInitialized) {
            mListener?.onError(0, "invalid config")
            return
        }
        // Only face videos whose files exist take part; if none remain or the config reports
        // itself invalid, the listener gets error code 0 and nothing starts.
        val matchedFaces = mConfig.faceVideos.filter { File(it.path).exists() }
        Log.d(TAG, "start: faceVideos = ${mConfig.faceVideos.size}, filter result = ${matchedFaces.size}")
        val isInvalidConfig = !::mConfig.isInitialized || !mConfig.isValid || matchedFaces.isEmpty()
        if (isInvalidConfig) {
            mListener?.onError(0, "invalid config")
            return
        }

        // Reset so that an earlier cancel does not stop this run's frame loop at once.
        mCancelled = false
        // The finish callback runs on the main scope after the GL loop. It replaces the save path
        // with a copy of the temp video on IO and deletes the temp file. It then reports progress
        // 1.0 with the frame count, followed by success.
        startBlend(mConfig.imagePath, matchedFaces) { videoPath: String ->
            mScope.launch {
                withContext(Dispatchers.IO) {
                    DebugUtils.deleteFile(mConfig.savePath)
                    DebugUtils.createFile(mConfig.savePath)
                    DebugUtils.copyFile(videoPath, mConfig.savePath)
                    DebugUtils.deleteFile(videoPath)
                }

                mListener?.onProgress(1f, mFrameCount, mFrameCount)
                mListener?.onSuccess()
                Log.d(TAG, "blend end: success")
            }
        }
    }
    // end region public methods

    // region private methods
    private fun startBlend(imagePath: String, faceVideos: List<FaceVideo>, onFinish: (String) -> Unit) {
        Log.d(TAG, "doFaceAnimateBlend: isMultiBlend = ${faceVideos.size > 1}")
        // This job covers setup only. Once the loop is posted to the GL thread, cancelling the job
        // no longer stops encoding; the loop polls mCancelled instead.
        mJob = mScope.launch {
            // 创建 Reader
            val videoReaders = faceVideos.map { element ->
                val reader = AutoCodecFactory.createVideoFrameReaderAuto(mContext, 2, 3)
                // One reader per face video, in faceVideos order, so reader index and face index
                // line up throughout the loop.
                reader.setBufferSize(2)
                reader.setAccurate(true)
                reader.setErrorListener { controller, error ->
                    logVideoError(controller, error)
                }
                reader
            }

            // Until handedOff is set, the completion handler owns cleanup: an early return, a
            // cancellation or an exception during setup releases all readers and, if it exists,
            // the engine. After the hand-off the GL block releases them instead, so nothing is
            // released twice.
            var handedOff = false
            var createdEngine: FaceAnimBlendEngine? = null
            coroutineContext[Job]?.invokeOnCompletion {
                if (!handedOff) {
                    for (reader in videoReaders) reader.release()
                    createdEngine?.release()
                }
            }

            val videoPtsList = ArrayList<VideoPtsInfo>()
            // Sources are set and frame timestamps are probed on IO; videoPtsList keeps the same
            // order as the readers.
            withContext(Dispatchers.IO) {
                videoReaders.withIndex().forEach {(index, reader) ->
                    val path = faceVideos[index].path
                    reader.setSource(Uri.fromFile(File(path)))
                    val ptsInfo: VideoPtsInfo = FFmpegUtil.getVideoPtsInfo(path)
                    videoPtsList.add(ptsInfo)
                }
            }

            // The first video is the reference for frame counts; the list is non-empty because
            // start rejects an empty one.
            val firstPtsList = videoPtsList[0].pts
            for (ptsInfo in videoPtsList) {
                // 判断人脸视频帧数是否一直
                val invalidFrame = mConfig.isStrictMode && firstPtsList.size != ptsInfo.pts.size
                // In strict mode, a timestamp count that differs from the first video's aborts
                // setup. The error is reported from a separate main-scope coroutine that also
                // calls this class's cancel. The return ends this job, so the completion handler
                // frees the readers.
                if (invalidFrame) {
                    mScope.launch {
                        mListener?.onError(0, "face video frames error")
                        this@AnimateBlendEncoder.cancel()
                    }
                    return@launch
                }
            }

            val videoInfo = videoReaders[0].videoInfo
            val duration = videoInfo.duration.toFloat()
            val videoRate = videoInfo.frameRate
            // Milliseconds per frame, given a duration in milliseconds as the 1000 factor implies:
            // a 3000 ms clip at 25 fps gives frameCost 40 and 75 frames, whose timestamps in the
            // loop are multiples of 40.
            val frameCost = 1000.0f / videoRate
            val frameCount = (duration / frameCost).roundToInt()
            mFrameCount = frameCount
            Log.d(TAG, "readFrame: frameCount = $frameCount, videoFrames = ${firstPtsList.size}")

            val imgRect = DebugUtils.getImageSize(imagePath)
            // A configured width and height, when both are nonzero, take precedence and are
            // rounded down to multiples of 16 (1000x1500 becomes 992x1488); otherwise the size is
            // derived from the image file's dimensions.
            val size = if (mConfig.saveWidth * mConfig.saveHeight != 0) {
                Pair(
                    mConfig.saveWidth / 16 * 16,
                    mConfig.saveHeight/ 16 * 16
                )
            } else {
                calcEncodeSize(imgRect.width(), imgRect.height())
            }

            // Resize Image
            var inputBitmap = BitmapFactory.decodeFile(imagePath)
            // decodeFile returns null for a missing or undecodable file; the error is reported and
            // the completion handler releases the readers.
            if (inputBitmap == null || inputBitmap.isRecycled) {
                mListener?.onError(0, "input image decode failure")
                return@launch
            }
            // When the decoded bitmap already has the target size, neither the bitmap nor the face
            // rects are touched.
            if (inputBitmap.width != size.first || inputBitmap.height != size.second) {
                // 计算缩放后的 rect
                val matrix = Matrix()
                val mapRect = RectF()
                val tmpDrawRect = Rect()
                val scaleX = size.first.toFloat() / inputBitmap.width
                val scaleY = size.second.toFloat() / inputBitmap.height
                // Face rects are mapped with the same per-axis scale factors used to stretch the
                // bitmap to the exact target size. The rects are rounded outward and
                // overwritten in place on the shared FaceVideo objects.
                matrix.setScale(scaleX, scaleY)

                for (face in faceVideos) {
                    mapRect.setEmpty()
                    matrix.mapRect(mapRect, RectF(face.rect))
                    mapRect.roundOut(tmpDrawRect)
                    face.rect.set(tmpDrawRect)
                }

                val scaleBitmap = Bitmap.createScaledBitmap(inputBitmap, size.first, size.second, true)
                // createScaledBitmap may return the same instance, so the source is recycled only
                // when a new bitmap came back.
                if (scaleBitmap != inputBitmap) {
                    inputBitmap.recycle()
                    inputBitmap = scaleBitmap
                }
            }

            // The engine gets the face rects in faceVideos order, the same order later passed to
            // processMulti. Once stored in createdEngine, it is released by the completion handler
            // if setup stops before the hand-off.
            val engine = withContext(Dispatchers.IO) {
                FaceAnimBlendEngine(inputBitmap, faceVideos.map { it.rect }.toTypedArray())
            }
            createdEngine = engine

            /** 创建编码器 */
            val videoEncoder = AutoCodecFactory.createVideoEncoderAuto(mContext, 1)
            // These callbacks only log; failures during the loop are detected through submit's
            // return value.
            videoEncoder.setListener(object : VideoEncoder.EncodeListener {
                override fun onEncodeStart(controller: VideoEncoder) {}
                override fun onEncodeError(controller: VideoEncoder, errorInfo: ErrorInfo) {
                    val infoMsg = "createVideoEncoderAuto: errorCode = ${errorInfo.code}, msg = ${errorInfo.msg}"
                    Log.d(TAG, infoMsg)
                }

                override fun onEncodeProgress(controller: VideoEncoder, progress: Long) {}
                override fun onEncodeCancel(controller: VideoEncoder) {
                    Log.d(TAG, "onEncodeCancel: ")
                }

                override fun onEncodeFinish(controller: VideoEncoder) {
                    Log.d(TAG, "oEncodeFinish: ")
                }
            })

            // 删除之前的缓存
            val videoPath = "${mContext.cacheDir}/blend_tmp.mp4"
            // A single cache file is reused by every run, so any leftover from an earlier run is
            // deleted first.
            withContext(Dispatchers.IO) {
                DebugUtils.deleteFile(videoPath)
                DebugUtils.createFile(videoPath)
            }

            val param = EncodeParam()
            param.outputPath = videoPath
            param.videoParam.width = size.first
            param.videoParam.height = size.second
            param.videoParam.frameRate = videoInfo.frameRate
            // Bitrate scales with pixel count, e.g. 720*1280*15 = 13,824,000.
            param.videoParam.bitrate = size.first * size.second * 15
            Log.d(TAG, "EncodeParam: width = ${param.videoParam.width}, height = ${param.videoParam.height}, videoRate = ${param.videoParam.frameRate}")

            // 如果存在音频，则创建并配置音频读取器
            if (!mConfig.audioPath.isNullOrEmpty()) {
                // The audio channel count and sample rate are copied into the encode param so the
                // encoder is configured for the reader's frames.
                val audioReader = AutoCodecFactory.createAudioReaderAuto(mContext)
                audioReader.setSource(Uri.parse(mConfig.audioPath))
                param.audioParam.channels = audioReader.info.channels
                param.audioParam.sampleRate = audioReader.info.sampleRate

                // 监听音频解码错误
                audioReader.setErrorListener(AudioErrorListener())

                // 监听音频解码帧，并把帧的数据转发到视频编码器做音视频复用
                audioReader.setFrameListener { _, audioFrame ->
                    if (!audioFrame.isEof) {
                        // Audio frames go to the same encoder as the video frames, and the EOF
                        // frame calls finish on it.
                        videoEncoder.submit(audioFrame)
                    } else {
                        videoEncoder.finish()
                    }
                }
                // Kept in a field so the GL block can set its range and release it.
                mAudioReader = audioReader
            }

            // From here on, the GL block below owns the readers, the engine and the encoder.
            handedOff = true
            mGlThread.post {
                // Runs in order on the GL thread: prepare the encoder, set the full audio range,
                // clear the GL thread, open the readers, and start the encoder before any frame is
                // submitted.
                videoEncoder.prepare(param)
                mAudioReader?.setRange(0, mAudioReader!!.info.duration)
                mGlThread.clear()

                // 根据所有的人脸信息，初始化 Reader
                for (reader in videoReaders) reader.open()
                videoEncoder.start()

                // Stays -1 unless a failed submit forces a restart; it then holds the fraction
                // reached before the restart.
                var resumeFrom = -1f
                var frame = 0
                mCostTimeSum = 0L
                // Ends after frameCount frames or once cancel sets mCancelled; a cancelled run
                // still goes through the cleanup below.
                while (frame < frameCount && !mCancelled) {
                    if (mPaused) mGlThread.waitForResume()

                    // 更新帧数回调进度
                    val ts = (frame * frameCost).toLong()
                    // An invalid frame from any reader skips the whole timestamp without encoding
                    // it, and that face's bitmap is set to null.
                    var isFrameValid = true
                    videoReaders.withIndex().forEach { (index, reader) ->
                        val videoFrame = reader.getFrame(ts)
                        val currentFace = faceVideos[index]
                        if (videoFrame.isValid) {
                            currentFace.bitmap = decodeFrameToBitmap(videoFrame, mPixelReader)
                        } else {
                            currentFace.bitmap = null
                            isFrameValid = false
                        }
                    }

                    if (!isFrameValid) {
                        frame++
                        continue
                    }

                    // 图片和面部合成
                    val output = engine.processMulti(faceVideos.toTypedArray())
                    // A null blend result also skips the timestamp, so the output may hold fewer
                    // than frameCount frames.
                    if (output == null) {
                        frame++
                        continue
                    }

                    // 将合成结果编码为视频帧
                    if (!videoEncoder.submit(encodeVideoFrame(videoEncoder, output, size.first, size.second, ts))) {
                        Log.d(TAG, "doFaceAnimateBlend: 硬编码失败了，编码器内部会自动切换到软编码，一切需要从零开")
                        // On a failed submit the whole video is redone: frame returns to 0, the
                        // readers rewind, and resumeFrom keeps the progress so far, e.g. failing
                        // at frame 49 of 100 gives 0.5.
                        resumeFrom = (frame + 1) / frameCount.toFloat()
                        frame = 0
                        mGlThread.clear()
                        for (reader in videoReaders) reader.rewind()
                    } else {
                        frame++
                    }

                    // 更新进度
                    mScope.launch {
                        val rawProgress = frame.toFloat() / frameCount
                        // While the restarted pass is below resumeFrom, progress creeps upward
                        // from resumeFrom instead of dropping: with resumeFrom 0.5 and raw 0.25 it
                        // reports 0.5 + 0.01*0.25/0.5 = 0.505. The result is then scaled by
                        // mProgressScale.
                        val progress = if (resumeFrom > 0 && rawProgress < resumeFrom) {
                            resumeFrom + 0.01f * rawProgress / resumeFrom
                        } else rawProgress
                        mListener?.onProgress(progress * mProgressScale, frame, frameCount)
                    }
                }

                // 绘制结束发布结果
                // region Finish
                Log.d("TestWatermark", "绘制结束: 总耗时 = $mCostTimeSum" +
                    "ms, 总帧数 = $mFrameCount, 平均一帧 = ${mCostTimeSum/mFrameCount.toFloat()}ms, " +
                    "编码类型 = ${codecName(videoEncoder.codecType)}"
                )
                // region release
                mWatermarkBitmap?.recycle()
                // The cached watermark is cleared so the next run recomputes its rect for that
                // run's frame size.
                mWatermarkBitmap = null
                mWatermarkRect = null
                mWaterMarkHelper?.release()

                // Renderers and the upload texture are freed here on the GL thread and reset to
                // null or 0, so encodeVideoFrame recreates them on the next run.
                mFilterRender?.release()
                mFilterRender = null
                mBlendRenderer?.release()
                mBlendRenderer = null
                if (mTextureId != 0) {
                    TextureUtils.deleteTexture(mTextureId)
                    mTextureId = 0
                }

                mAudioReader?.release()
                mAudioReader = null
                videoEncoder.stop()
                videoEncoder.release()
                // endregion

                // region close
                videoEncoder.close()
                // 复位 GL 环境
                mGlThread.clear()

                // Readers are closed and released here rather than in the completion handler,
                // because handedOff was set before posting.
                for (reader in videoReaders) {
                    reader.close()
                    reader.release()
                }

                engine.release()

                // A cancelled run deletes the temp file and never invokes onFinish, so neither
                // final progress nor success is reported.
                if (mCancelled) {
                    DebugUtils.deleteFile(videoPath)
                } else {
                    mScope.launch {
                        Log.d(TAG, "invoke: finalPath = $videoPath")
                        onFinish.invoke(videoPath)
                    }
                }
                // endregion
            }
        }
    }

    /**
     * Turns a blended pixel array into an encoder frame: uploaded and drawn flipped into the
     * filter output texture for codec type 1, or copied into a bitmap whose bytes are sent
     * otherwise. Both paths watermark the frame and stamp it with pts.
     */
    private fun encodeVideoFrame(videoEncoder: VideoEncoder, pixels: ByteArray, width: Int, height: Int, pts: Long): VideoFrame {
        // codec type 1 (MediaCodec) takes texture frames, the others take pixel data
        return if (videoEncoder.codecType == 1) {
            // GL objects are created once per run at the output size and reused for every frame
            // until the end of the GL loop frees them.
            if (mTextureId == 0) {
                mTextureId = DebugUtils.createTexture(width, height)
            }

            if (mFilterRender == null) {
                mFilterRender = FilterRender()
                mFilterRender!!.setup(width, height, false)
            }

            if (mBlendRenderer == null) {
                mBlendRenderer = DefaultBlendRenderer()
                mBlendRenderer!!.prepare()
            }

            DebugUtils.uploadFrame(mTextureId, width, height, ByteBuffer.wrap(pixels))

            // 倒转图片
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f)
            // The target is cleared to transparent and the viewport set to the full output size
            // before drawing.
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
            GLES20.glViewport(0, 0, width, height)
            val matrix = FloatArray(16)
            GlMatrix.setIdentityM(matrix, 0)
            GlMatrix.scaleM(matrix, 0, 1.0f, -1.0f, 1.0f)

            mFilterRender?.begin()
            mBlendRenderer?.setMatrix(matrix)
            mBlendRenderer?.draw(TextureParam(mTextureId, false))
            mBlendRenderer?.flush()
            mFilterRender?.end()
            val outTextureID = mFilterRender!!.outputTexture().id
            // The frame carries the filter output texture; applyWatermarkTexture may replace that
            // id with the helper's result.
            val videoFrame = VideoFrame(width, height, 2)
            videoFrame.setValid(true)
            videoFrame.setPTS(pts)
            videoFrame.setTextureId(outTextureID)
            applyWatermarkTexture(videoFrame)
            videoFrame
        } else {
            // 软编位图输出
            val outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            BitmapTool.setBitmapPixels(outBitmap, pixels, 513)

            // applyWatermark may recycle outBitmap and return a new one, so only the returned
            // bitmap is used, and it is recycled once its bytes have been copied.
            val bitmap = applyWatermark(outBitmap)
            val frame = VideoFrame(width, height, 7)
            frame.setValid(true)
            frame.setPTS(pts)
            frame.updateData(BitmapConverter.toByteArray(bitmap))
            bitmap.recycle()
            frame
        }
    }

    private fun logVideoError(controller: VideoReader, errorInfo: ErrorInfo) {
        val msg = "createVideoFrameReaderAuto: errorCode = ${errorInfo.code}, msg = ${errorInfo.msg}"
        Log.d(TAG, msg)
    }

    private fun codecName(codecType: Int) = when (codecType) {
        1 -> "MediaCodec"
        2 -> "FFmpeg"
        3 -> "MediaPlayer"
        else -> "None"
    }

    /**
     * Builds an ARGB_8888 bitmap of the frame's size. OES textures are read back through the
     * shared PixelReader and NV21 data is converted. Any other format leaves the new bitmap as
     * created.
     */
    private fun decodeFrameToBitmap(decodeFrame: VideoFrame, pixelReader: PixelReader): Bitmap {
        val frameBitmap = Bitmap.createBitmap(decodeFrame.width, decodeFrame.height, Bitmap.Config.ARGB_8888)
        when {
            decodeFrame.isTextureOES -> {
                val pixelArray = pixelReader.readPixels(decodeFrame.textureId, decodeFrame.width, decodeFrame.height)
                BitmapTool.fillBitmapFromPixels(frameBitmap, pixelArray)
            }
            decodeFrame.isNV21 -> {
                BitmapTool.fillBitmapFromNv21(frameBitmap, decodeFrame.data)
            }
        }
        return frameBitmap
    }

    /**
     * 应用帧位图水印
     */
    private fun applyWatermark(encodeBitmap: Bitmap): Bitmap {
        // Without a helper the input is returned unchanged and not recycled.
        if (mWaterMarkHelper == null) {
            return encodeBitmap
        }
        // 绘制水印
        val startTime = System.currentTimeMillis()
        val newBitmap = Bitmap.createBitmap(encodeBitmap.width, encodeBitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBitmap)
        canvas.drawBitmap(encodeBitmap, 0f, 0f, null)
        val param = mWaterMarkHelper!!.param

        // The watermark bitmap and its target rect are fetched on first use and cached for the
        // rest of the run; the rect is computed from the first frame's size.
        if (mWatermarkBitmap == null) {
            mWatermarkBitmap = param.getWatermarkBitmap(mContext)
        }

        if (mWatermarkRect == null) {
            mWatermarkRect = param.getWatermarkRect(encodeBitmap.width, encodeBitmap.height)
        }

        // The whole watermark is scaled into the cached rect. The input is then recycled, so
        // callers must use the returned bitmap. Drawing time is added to mCostTimeSum, which feeds
        // the average logged at the end of the loop.
        canvas.drawBitmap(mWatermarkBitmap!!, Rect(0, 0, mWatermarkBitmap!!.width, mWatermarkBitmap!!.height), mWatermarkRect!!, null)
        encodeBitmap.recycle()
        mCostTimeSum += (System.currentTimeMillis() - startTime)
        return newBitmap
    }

    private fun applyWatermarkTexture(frame: VideoFrame) {
        val startTime = System.currentTimeMillis()
        // -1 stands for no helper or no replacement, and in that case the frame keeps its own
        // texture.
        val textureId = mWaterMarkHelper?.process(frame.textureId, frame.width, frame.height) ?: -1
        mCostTimeSum += (System.currentTimeMillis() - startTime)
        if (textureId != -1) frame.textureId = textureId
    }

    /**
     * Stops a run at whichever stage it has reached: the setup job is cancelled, and the GL loop
     * exits on its next check of mCancelled.
     */
    fun cancel() {
        mCancelled = true
        mJob?.cancel()
    }

    /**
     * Drops the listener, quits the GL thread, frees the shared PixelReader and cancels the scope;
     * after this the instance cannot launch another blend.
     */
    fun release() {
        Log.d(TAG, "onDestroy: ")
        mListener = null
        mGlThread.quit()
        mPixelReader.release()
        mScope.cancel()
    }

    /**
     * x and y are pixel dimensions; calcEncodeSize reads only x, as the limit for the output's
     * shorter side.
     */
    enum class VideoLevel(val x: Int, val y: Int) {
        LOW(540, 960),
        MIDDLE(720, 1280),
        HEIGHT(1080, 1920);

        /**
         * Steps down one level; LOW stays LOW.
         */
        fun degrade(): VideoLevel {
            return when (this) {
                HEIGHT -> MIDDLE
                MIDDLE -> LOW
                else -> LOW
            }
        }
    }
}
