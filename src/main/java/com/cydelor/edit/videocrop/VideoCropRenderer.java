/*
 * Renders video frames from a SurfaceTexture through an external OES texture and draws them with
 * FaceDrivenApi, using a clip area and a transform adjusted for the video's rotation.
 * onSurfaceCreated creates the texture and attaches the SurfaceTexture to it. Each arriving frame
 * requests a render unless paused, and onDrawFrame takes the newest frame before drawing. pause
 * queues a release onto the view's GL queue, and the next surface creation rebuilds everything.
 * Each GlRenderer callback is forwarded to an optional external renderer after this class's own
 * work.
 */
package com.cydelor.edit.videocrop;

import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.gl.TextureUtils;
import com.cydelor.common.utils.Logger;
import glview.GlRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class VideoCropRenderer implements GlRenderer.RendererCallback {

    private final RectF clipArea = new RectF();

    private final FaceDrivenApi drawer;
    private final GlRenderer view;

    private SurfaceTexture surfaceTexture;
    /**
     * Starts at -1 and becomes 0 after release; only values above 0 count as a live texture, which
     * isTextureReady and the attach and update guards rely on.
     */
    private int textureId = -1;
    private int rotation = 0;
    /**
     * Filled from the SurfaceTexture on each frame and then rotated in place; the drawer receives
     * it as the texture-coordinate transform.
     */
    private final float[] transformMatrix = new float[16];
    private GlRenderer.RendererCallback externalRenderer;
    /**
     * Gates only redraws driven by new frames; setPaused still forces a single render when the
     * flag flips.
     */
    private boolean paused = false;

    /**
     * Together with setPaused, this is what asks the view to render, and it does so only while not
     * paused.
     */
    private final SurfaceTexture.OnFrameAvailableListener frameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            Logger.debug("VideoCropRenderer", "Frame Available, paused=" + paused);
            if (!paused) {
                view.requestRender();
            }
        }
    };

    /**
     * Run through queueEvent so the GL objects are freed on the view's queue; setting textureId to
     * 0 makes isTextureReady false until the next onSurfaceCreated.
     */
    private final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug("VideoCropRenderer", "release");
            if (surfaceTexture != null) {
                surfaceTexture.release();
                surfaceTexture = null;
            }
            if (textureId > 0) {
                TextureUtils.deleteTexture(textureId);
                textureId = 0;
            }
        }
    };

    VideoCropRenderer(GlRenderer view) {
        this.view = view;
        drawer = new FaceDrivenApi();
    }

    private void attachToGlContext() {
        // Does nothing unless createSurfaceTexture has run and the OES texture exists, so
        // onSurfaceCreated must create both before calling this.
        if (surfaceTexture != null && textureId > 0) {
            try {
                Log.d("VideoCropRenderer", "attachGLContext");
                surfaceTexture.attachToGLContext(textureId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createSurfaceTexture() {
        // Created on texture name 0 and detached at once, so attachToGlContext can later bind it
        // to the real OES texture.
        surfaceTexture = new SurfaceTexture(0);
        surfaceTexture.detachFromGLContext();
        surfaceTexture.setOnFrameAvailableListener(frameAvailableListener);
    }

    private void updateTexture() {
        if (surfaceTexture != null && textureId > 0) {
            try {
                Log.d("VideoCropRenderer", "updateTexture");
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(transformMatrix);
                // Rotate the texture coordinates by the video's rotation and shift them back into range.
                int degress = (rotation + 360) % 360;
                // A rotation of -90 gives (-90 + 360) % 360 = 270. translateM is applied to
                // coordinates before the rotation about the origin. For 90, a point (x, y) becomes
                // (x, y - 1) and then (1 - y, x), which puts it back in the 0 to 1 range.
                if (degress > 0) {
                    Matrix.rotateM(transformMatrix, 0, degress, 0.0f, 0.0f, 1.0f);
                    switch (degress) {
                        case 90:
                            Matrix.translateM(transformMatrix, 0, 0, -1, 0.0f);
                            break;
                        case 180:
                            Matrix.translateM(transformMatrix, 0, -1, -1, 0.0f);
                            break;
                        case 270:
                            Matrix.translateM(transformMatrix, 0, -1, 0, 0.0f);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    boolean isTextureReady() {
        return textureId > 0;
    }

    public void pause() {
        Logger.debug("VideoCropRenderer", "pause");
        view.queueEvent(releaseTask);
    }

    void setClipArea(RectF area) {
        clipArea.set(area);
    }

    public void setRotation(int rotation) {
        Logger.debug("VideoCropRenderer", "Rotation=" + rotation);
        this.rotation = rotation;
    }

    void setExternalRenderer(GlRenderer.RendererCallback callback) {
        externalRenderer = callback;
    }

    void setPaused(boolean paused) {
        // Only a real change forces a render, so the view redraws once on pause or resume even
        // when no new frame arrives.
        boolean change = (this.paused != paused);
        this.paused = paused;

        Logger.debug("VideoCropRenderer", "Frame Available, paused=" + this.paused + ", change=" + change);
        if (change) {
            view.requestRender();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Must come first, so the drawer gets the latest frame and the matrix just computed for
        // it.
        updateTexture();
        drawer.draw(textureId, clipArea, transformMatrix);

        if (externalRenderer != null) {
            externalRenderer.onDrawFrame(gl10);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int i, int i2) {
        // Covers the whole new surface before the external callback learns the size.
        GLES20.glViewport(0, 0, i, i2);
        if (externalRenderer != null) {
            externalRenderer.onSurfaceChanged(gl10, i, i2);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eGLConfig) {
        Logger.debug("VideoCropRenderer", "Surface created!");

        // Order matters: the texture must exist before attachToGlContext, which skips a
        // non-positive textureId.
        textureId = TextureUtils.createExternalOesTexture();
        drawer.init();
        createSurfaceTexture();
        attachToGlContext();
        GLES20.glBlendFunc(1, 771);

        if (externalRenderer != null) {
            externalRenderer.onSurfaceCreated(gl10, eGLConfig);
        }
    }
}
