/*
 * Wraps EGL14 in steps. initialize or initializeShared gets the default display, chooses an
 * RGBA8888 config with 16-bit depth for ES2 or ES3, and creates a context. createSurface then adds
 * a window or pbuffer surface, and makeCurrent binds them only when isReady finds all four handles
 * set. prepare runs this sequence for an offscreen pbuffer. release undoes it in reverse order. A
 * failing step logs and returns false without undoing earlier steps.
 */
package app.gl2;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.cydelor.common.utils.Logger;

final class EglContextImpl extends GlContext {
    private static final String TAG = "SEGLContextImplV17";

    private EGLContext context;

    private EGLConfig config;

    private EGLDisplay display;

    private EGLSurface surface;

    /**
     * Pbuffer size used when createSurface gets a non-positive width or height. For example,
     * createPbufferSurface passes 0,0, giving 720x1280 or the last positive size stored.
     */
    private int width = 720;
    private int height = 1280;

    /**
     * release destroys the context only while this is false.
     */
    private boolean contextShared = false;

    private void checkEglError(String s) {
        // Reading the EGL error also resets it to EGL_SUCCESS, so each check reports only errors
        // raised since the previous read.
        final int result = EGL14.eglGetError();
        if (result != EGL14.EGL_SUCCESS) {
            Logger.error(TAG, "checkEglError  EGL error: 0x" + Integer.toHexString(result));
        }
    }

    private void logEglError(String funcName) {
        final int result = EGL14.eglGetError();
        if (result != EGL14.EGL_SUCCESS) {
            Logger.error(TAG, "egl error at " + funcName + ", code:" + Integer.toHexString(result));
        }
    }

    private boolean chooseConfig() {
        // Picks the renderable-type bit from the clamped version: ES3 for 3, otherwise ES2.
        int flags = EGL14.EGL_OPENGL_ES2_BIT;
        if (getGlVersion() == 3) {
            flags = EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        }
        final int[] attrs = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, 16,
                EGL14.EGL_STENCIL_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, flags,
                EGL14.EGL_NONE
        };

        final int[] result = new int[1];
        final EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one match. If nothing matches, the call can still return true with
        // result[0] at 0, which leaves config null and isReady false.
        boolean ok = EGL14.eglChooseConfig(display, attrs, 0, configs, 0, configs.length, result, 0);
        if (!ok) {
            logEglError("eglGetConfigs");
            return false;
        }
        config = configs[0];
        return true;
    }

    private boolean createContext(EGLContext shareContext) {
        int version = getGlVersion();
        // The context's client version is the clamped value, 2 or 3.
        final int[] contextAttrs = new int[]{
                EGL14.EGL_CONTEXT_CLIENT_VERSION, version,
                EGL14.EGL_NONE
        };

        if (shareContext == null) {
            contextShared = false;
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttrs, 0);
        } else {
            contextShared = false;
            // A given share context is the parent of a new context, which this instance owns and
            // release() destroys.
            context = EGL14.eglCreateContext(display, config, shareContext, contextAttrs, 0);
        }
        checkEglError("eglCreateContext error");
        if (context == EGL14.EGL_NO_CONTEXT) {
            Logger.error(TAG, "eglCreateContext error");
            return false;
        }


        final int[] values = new int[1];
        // Queried back only for the debug log.
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONTEXT_CLIENT_VERSION, values, 0);
        Logger.debug(TAG, "EGLContext created, client version " + values[0]);
        return true;
    }

    private boolean initDisplay() {
        display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        if (display == EGL14.EGL_NO_DISPLAY) {
            Logger.error(TAG, "eglGetDisplay error");
            return false;
        }

        // eglInitialize writes the major version into slot 0 and the minor into slot 1. Neither
        // value is read afterwards.
        final int[] version = new int[2];
        if (!EGL14.eglInitialize(display, version, 0, version, 1)) {
            // Nulling the display makes terminateDisplay skip it.
            display = null;
            logEglError("eglInitialize");
            return false;
        }
        return true;
    }

    private void destroyContext() {
        if (context != null) {
            EGL14.eglDestroyContext(display, context);
            context = null;
        }
    }

    private void terminateDisplay() {
        if (display != null) {
            EGL14.eglTerminate(display);
            display = null;
        }
    }

    @Override
    public boolean createSurface(int width, int height, Object window) {
        if (width > 0 && height > 0) {
            this.width = width;
            this.height = height;
        }

        // A window surface takes its size from the window; the stored width and height are only
        // used for pbuffers.
        if (window != null) {
            final int[] surfaceAttrs = new int[]{
                    EGL14.EGL_NONE
            };
            surface = EGL14.eglCreateWindowSurface(display, config, window, surfaceAttrs, 0);
        } else {
            final int[] surfaceAttrs = new int[]{
                    EGL14.EGL_WIDTH, this.width,
                    EGL14.EGL_HEIGHT, this.height,
                    EGL14.EGL_NONE
            };
            surface = EGL14.eglCreatePbufferSurface(display, config, surfaceAttrs, 0);
        }
        if (surface == EGL14.EGL_NO_SURFACE) {
            logEglError("eglCreateSurface");
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        // The surface goes first because destroySurface also unbinds the context. The display is
        // terminated last, after everything created on it.
        destroySurface();
        if (!contextShared) {
            destroyContext();
        }
        terminateDisplay();
    }

    @Override
    public boolean initialize() {
        return initializeShared(null);
    }

    @Override
    public boolean initializeShared(Object shareContext) {
        if (!initDisplay()) return false;
        if (!chooseConfig()) return false;
        // The share context must be an EGLContext; any other type fails the cast.
        if (!createContext((EGLContext) shareContext)) return false;
        return true;
    }

    @Override
    public boolean prepare() {
        if (!initialize()) return false;
        if (!createPbufferSurface()) return false;
        if (!makeCurrent()) return false;
        // Issued only after makeCurrent succeeds, since GLES calls need a current context.
        GLES20.glFlush();
        return true;
    }

    @Override
    public boolean makeCurrent() {
        if (!isReady()) {
            Logger.error(TAG, "eglMakeCurrent error, init is not finish");
            return false;
        }
        // The same surface serves as both draw and read target.
        boolean ok = EGL14.eglMakeCurrent(display, surface, surface, context);
        if (!ok) {
            logEglError("eglMakeCurrent" + context);
        }
        return ok;
    }

    @Override
    public boolean swapBuffers() {
        boolean ok = EGL14.eglSwapBuffers(display, surface);
        if (!ok) {
            logEglError("eglSwapBuffers");
        }
        return ok;
    }

    @Override
    public void setPresentationTime(long timeNs) {
        // Uses the EGL_ANDROID_presentation_time extension to set the timestamp, in nanoseconds,
        // for the next swap of this surface. The result is ignored.
        EGLExt.eglPresentationTimeANDROID(display, surface, timeNs);
    }

    public EglContextImpl(int version) {
        super(version);
    }

    public boolean createPbufferSurface() {
        return createSurface(0, 0, null);
    }

    public void destroySurface() {
        if (surface != null && surface != EGL14.EGL_NO_SURFACE) {
            // Unbinds first so the surface is no longer current when it is destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            surface = null;
        }
    }

    public boolean isReady() {
        // Checks both null and the EGL_NO_* values, because a failed EGL create call returns the
        // EGL_NO_* value rather than null.
        if (display == null || config == null || context == null || context == EGL14.EGL_NO_CONTEXT ||
                surface == null || surface == EGL14.EGL_NO_SURFACE) {
            return false;
        }
        return true;
    }
}
