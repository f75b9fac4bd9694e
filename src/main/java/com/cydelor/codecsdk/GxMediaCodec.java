/*
 * Wraps one Android MediaCodec, either encoder or decoder, in asynchronous callback mode and
 * relays its events to native code. prepare creates the codec, starts a callback HandlerThread and
 * configures the codec, and start then runs it. The native side drives it through getInputBuffer,
 * queueInputBuffer, getOutputBuffer and releaseOutputBuffer, using the buffer indices it is sent.
 * Each of the four codec callbacks runs on the callback thread and is forwarded, together with
 * mHandle, to a static native method. flush posts a marker behind those callbacks and blocks until
 * the thread reaches it; destroy tears down the threads before stopping and releasing the codec
 * and its surfaces.
 */
package com.cydelor.codecsdk;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Surface;

import com.cydelor.common.utils.Logger;

import java.nio.ByteBuffer;

final class GxMediaCodec {
    private static final String TAG = "GxMediaCodec";

    private static final int EVENT_INPUT_INDEX = -10;
    private static final int EVENT_WAIT_ALL_EVENTS = -1000;

    /**
     * Compared only against MediaCodec.CONFIGURE_FLAG_ENCODE: that value builds an encoder, and
     * any other value builds a decoder.
     */
    private final int mConfigFlag;
    /**
     * Read only on the decoder path, where true makes decoded frames go to a Surface backed by a
     * SurfaceTexture instead of to byte buffers.
     */
    private final boolean isSurfaceMode;

    /**
     * Passed as the first argument to every native callback.
     */
    private long mHandle;
    private MediaCodec mMediaCodec;
    private HandlerThread mCallbackThread;
    private HandlerThread mInputThread;
    private Surface mSurface;
    private SurfaceTexture mSurfaceTexture;
    private Handler mCallbackHandler;
    private Handler mInputHandler;

    /**
     * Monitor for the flush handshake in waitAllEvents: the callback thread sets isFlushFinish
     * under this lock, and the waiting thread clears it.
     */
    private final byte[] mFlushLock = new byte[1];
    private boolean isFlushFinish = false;

    GxMediaCodec(int flag, boolean surface) {
        mConfigFlag = flag;
        isSurfaceMode = surface;
    }

    /**
     * Must run after createMediaCodec and initThread, and before start. setCallback comes first
     * because MediaCodec takes a callback only before configure, and the handler moves every
     * callback onto the callback thread. Any exception, such as a format the codec rejects, is
     * logged and becomes false.
     */
    private boolean configMediaCodec(MediaFormat format) {
        try {
            mMediaCodec.setCallback(new CallbackAdapter(), mCallbackHandler);

            if (mConfigFlag == MediaCodec.CONFIGURE_FLAG_ENCODE) {
                // The bitrate mode has to be in the format before configure reads it.
                setEncodeBitrateMode(format);
                mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                // An encoder takes its frames from this input surface, which MediaCodec creates
                // only between configure and start; getSurface returns it.
                mSurface = mMediaCodec.createInputSurface();
            } else {
                if (isSurfaceMode) {
                    mSurfaceTexture = new SurfaceTexture(0);
                    // Detached right away so that a renderer can later attach it to its own GL
                    // context with attachToGLContext.
                    mSurfaceTexture.detachFromGLContext();
                    mSurface = new Surface(mSurfaceTexture);
                }
                // When isSurfaceMode is false, mSurface stays null here, so decoded frames come
                // back as byte buffers read through getOutputBuffer.
                mMediaCodec.configure(format, mSurface, null, 0);
            }
        } catch (Exception e) {
            Logger.error(TAG, "configure failed: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Returns true only when a codec instance exists. A failed create is logged rather than
     * thrown, so prepare sees false.
     */
    private boolean createMediaCodec(String mime) {
        try {
            if (mConfigFlag == MediaCodec.CONFIGURE_FLAG_ENCODE) {
                mMediaCodec = MediaCodec.createEncoderByType(mime);
            } else {
                mMediaCodec = MediaCodec.createDecoderByType(mime);
            }
        } catch (Exception e) {
            Logger.error(TAG, "createDecoderByType " + mime + " failed: " + e.getMessage());
        }

        return mMediaCodec != null;
    }

    private void handleError(String err) {
        nOnError(mHandle, err);
    }

    private void handleFormatChanged(MediaFormat format) {
        Logger.debug(TAG, "onOutputFormatChanged " +format.toString());
        nOnOutputFormatChanged(mHandle, format);
    }

    private void handleInputBufferAvailable(int index) {
        Logger.debug(TAG, "onInputBufferAvailable" + " start index:" + index);
        nOnInputBufferAvailable(mHandle, index);
    }

    private void handleOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
        Logger.debug(TAG, "onOutputBufferAvailable index: " + index + ", ptsUs: " + info.presentationTimeUs);
        nOnOutputBufferAvailable(mHandle, index, info);
    }

    /**
     * The codec's callbacks are delivered on this looper because configMediaCodec passes this
     * handler to setCallback, so they and the flush marker share one queue; handleMessage itself
     * only runs that marker.
     */
    private void initCallbackThread() {
        mCallbackThread = new HandlerThread("GxMediaCodecCallback");
        // Thread.MAX_PRIORITY is 10, so this thread runs at priority 8.
        mCallbackThread.setPriority(Thread.MAX_PRIORITY - 2);
        mCallbackThread.start();

        mCallbackHandler = new Handler(mCallbackThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == EVENT_WAIT_ALL_EVENTS) {
                    ((Runnable) msg.obj).run();
                }
            }
        };
    }

    private void initInputThread() {
        mInputThread = new HandlerThread("NativeMediaCodecInput");
        mInputThread.setPriority(Thread.MAX_PRIORITY - 2);
        mInputThread.start();

        mInputHandler = new Handler(mInputThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int index = msg.arg1;
                handleInputBufferAvailable(index);
            }
        };
    }

    /**
     * Only the callback thread is started, and prepare calls this before configMediaCodec needs
     * the handler.
     */
    private void initThread() {
        initCallbackThread();
    }

    /**
     * Runs on the callback thread and forwards each event unchanged to native code; onError passes
     * on only the exception message.
     */
    private class CallbackAdapter extends MediaCodec.Callback {

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException e) {
            handleError(e.getMessage());
        }

        @Override
        public void onInputBufferAvailable(MediaCodec codec, int index) {
            handleInputBufferAvailable(index);
        }

        @Override
        public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
            handleOutputBufferAvailable(index, info);
        }

        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            handleFormatChanged(format);
        }
    }

    private void releaseCallbackThread() {
        if (mCallbackThread != null) {
            // Drops messages sent through this handler, such as a pending flush marker. quitSafely
            // then lets messages that are already due be handled before the looper stops, and join
            // blocks until the thread has ended.
            mCallbackHandler.removeCallbacksAndMessages(null);
            mCallbackThread.quitSafely();

            try {
                mCallbackThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mCallbackThread = null;
        }
    }

    private void releaseInputThread() {
        if (mInputThread != null) {
            mInputHandler.removeCallbacksAndMessages(null);

            mInputThread.quitSafely();

            try {
                mInputThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after the codec exists, because it reads getCodecInfo, and before configure. Below
     * API 28, CQ mode is set without any check. From API 28 it is set only if the encoder reports
     * support; otherwise, or when a lookup throws, the format keeps whatever bitrate mode it
     * already had.
     */
    private void setEncodeBitrateMode(MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);

        if (Build.VERSION.SDK_INT < 28) {
            format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
            return;
        }

        try {
            MediaCodecInfo mediaCodecInfo = mMediaCodec.getCodecInfo();
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(mime);
            if (null != codecCapabilities) {
                MediaCodecInfo.EncoderCapabilities encoderCapabilities = codecCapabilities.getEncoderCapabilities();
                if (null != encoderCapabilities && encoderCapabilities.isBitrateModeSupported(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ)) {
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CQ);
                    Logger.debug(TAG, "android version after 9.0 support CQ Mode");
                } else {
                    Logger.debug(TAG, "android version after 9.0 not support CQ Mode");
                }
            } else {
                Logger.debug(TAG, "android version after 9.0 not support CQ Mode");
            }
        } catch (IllegalStateException exception) {
            Logger.error(TAG, "getCodecInfo err:" + exception.toString());
        } catch (IllegalArgumentException illegalArgumentException) {
            Logger.error(TAG, "getCapabilitiesForType err:" + illegalArgumentException.toString());
        } catch (Exception exception) {
            Logger.error(TAG, "judge cqp err:" + exception.toString());
        }
    }

    /**
     * Blocks the calling thread until the callback thread has handled everything queued before the
     * marker. The looper handles messages in order, so codec events posted before the flush reach
     * native code before this returns. The while loop absorbs spurious wakeups, and resetting
     * isFlushFinish under the lock makes the next flush wait again. If the wait is interrupted, it
     * returns without the marker having run.
     */
    private void waitAllEvents() {
        if (mInputHandler != null) {
            mInputHandler.removeMessages(EVENT_INPUT_INDEX);
        }

        Message msg = Message.obtain();
        msg.what = EVENT_WAIT_ALL_EVENTS;
        msg.obj = new Runnable() {
            @Override
            public void run() {
                synchronized (mFlushLock) {
                    isFlushFinish = true;
                    mFlushLock.notify();
                }
            }
        };

        // wait until the callback handler finish all events
        mCallbackHandler.sendMessage(msg);
        try {
            synchronized (mFlushLock) {
                while (!isFlushFinish) {
                    mFlushLock.wait();
                }
                isFlushFinish = false;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Native receivers for codec events; each gets mHandle first.
     */
    private static native void nOnError(long handle, String err);

    private static native void nOnInputBufferAvailable(long handle, int index);

    private static native void nOnOutputBufferAvailable(long handle, int index, MediaCodec.BufferInfo info);

    private static native void nOnOutputFormatChanged(long handle, MediaFormat format);

    /**
     * The threads go first, so the callback thread has ended before the codec is stopped. stop and
     * release are tried separately, so a failed stop still lets release run.
     */
    void destroy() {
        releaseInputThread();
        releaseCallbackThread();

        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (Exception e) {
                Logger.error(TAG, "stop failed: " + e.getMessage());
            }

            try {
                mMediaCodec.release();
            } catch (Exception e) {
                Logger.error(TAG, "release failed: " + e.getMessage());
            }

            mMediaCodec = null;
        }

        if (mSurface != null) {
            mSurface.release();
        }

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
    }

    /**
     * MediaCodec.flush invalidates every input and output index handed out so far. waitAllEvents
     * then holds the caller until callbacks queued before the flush have reached native code. In
     * asynchronous mode the codec hands out no new input buffers until start is called again.
     */
    void flush() {
        if (mMediaCodec != null) {
            try {
                Logger.error(TAG, ">>>>>flush start");
                mMediaCodec.flush();
                waitAllEvents();
                Logger.error(TAG, ">>>>>flush end");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error(TAG, "flush failed: " + e.getMessage());
            }
        }
    }

    /**
     * Returns null when no codec exists or the codec rejects the index, for instance one already
     * queued or invalidated by flush; the exception is only logged.
     */
    ByteBuffer getInputBuffer(int index) {
        if (mMediaCodec != null) {
            try {
                return mMediaCodec.getInputBuffer(index);
            } catch (Exception e) {
                Logger.error(TAG, "getInputBuffer failed: " + index);
            }
        }

        return null;
    }

    /**
     * Same contract as getInputBuffer: null when there is no codec or the index is rejected.
     */
    ByteBuffer getOutputBuffer(int index) {
        if (mMediaCodec != null) {
            try {
                return mMediaCodec.getOutputBuffer(index);
            } catch (Exception e) {
                Logger.error(TAG, "getOutputBuffer failed: " + index);
            }
        }

        return null;
    }

    /**
     * For an encoder this is the input surface to draw frames into, and for a surface-mode decoder
     * it is the output surface; otherwise it is null. It is set only by prepare.
     */
    Surface getSurface() {
        return mSurface;
    }

    SurfaceTexture getSurfaceTexture() {
        return mSurfaceTexture;
    }

    boolean prepare(String mime, MediaFormat format) {
        boolean ok = createMediaCodec(mime);
        if (!ok) {
            return false;
        }

        initThread();
        ok = configMediaCodec(format);
        return ok;
    }

    /**
     * Failures are logged at debug level and not reported, so the caller cannot tell a dropped
     * buffer from a queued one. A decoder ends its input by passing
     * MediaCodec.BUFFER_FLAG_END_OF_STREAM in flag.
     */
    void queueInputBuffer(int index, int offset, int size, long pts, int flag) {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.queueInputBuffer(index, offset, size, pts, flag);
            } catch (Exception e) {
                Logger.debug(TAG, "queueInputBuffer failed: " + index);
            }
        }
    }

    /**
     * With render true, the frame goes to the configured surface; with false, the buffer just
     * returns to the codec.
     */
    void releaseOutputBuffer(int index, boolean render) {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.releaseOutputBuffer(index, render);
            } catch (Exception e) {
                Logger.error(TAG, "releaseOutputBuffer " + index + "failed");
            }
        }
    }

    /**
     * Swaps a decoder's output surface without reconfiguring it. Errors, such as a codec that was
     * not configured with a surface, are only logged.
     */
    void setOutputSurface(Surface surface) {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.setOutputSurface(surface);
            } catch (Exception e) {
                Logger.error(TAG, e.getMessage());
            }
        }
    }

    /**
     * Acts only for an encoder, which reads from its input surface and ends that stream with
     * signalEndOfInputStream; for a decoder it does nothing.
     */
    void signalEOS() {
        if (mMediaCodec != null && mConfigFlag == MediaCodec.CONFIGURE_FLAG_ENCODE) {
            try {
                mMediaCodec.signalEndOfInputStream();
            } catch (Exception e) {
                Logger.warn(TAG, "stop failed: " + e.getMessage());
            }
        }
    }

    /**
     * A failed start is sent through handleError, so native code learns of it the same way it
     * learns of an asynchronous codec error.
     */
    void start() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.start();
                Logger.error(TAG, ">>>>>start");
            } catch (Exception e) {
                Logger.error(TAG, ">>>>>start failed: " + e.getMessage());
                handleError(e.getMessage());
            }
        }
    }
}
