/*
 * Holds one shader program and two direct vertex buffers. init links the program and fills the
 * fixed full-screen positions, and draw rebuilds the texture coordinates from the clip area on
 * each frame. Both must run on the thread that owns the current GL context, with init first; until
 * init links a program, draw only clears the screen.
 */
package com.cydelor.edit.videocrop;

import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws the video's external (OES) texture over the whole surface: the part of the frame inside
 * the clip area (fractions of the frame, top-left origin), through the SurfaceTexture's transform.
 */
final class FaceDrivenApi {
    private static final String VERTEX = "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = aPosition;\n"
            + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";
    private static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Corners of the whole surface in clip space, in triangle-strip order: bottom-left,
     * bottom-right, top-left, top-right.
     */
    private static final float[] POSITIONS = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * Direct buffers in native byte order, as glVertexAttribPointer needs for client-side arrays;
     * 8 floats hold four x,y pairs.
     */
    private final FloatBuffer positions = floats(8);
    private final FloatBuffer texCoords = floats(8);
    private int program;

    private static FloatBuffer floats(int count) {
        return ByteBuffer.allocateDirect(count * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    void init() {
        program = GlShaderUtil.linkProgram(VERTEX, FRAGMENT);
        positions.clear();
        positions.put(POSITIONS).position(0);
    }

    void draw(int textureId, RectF clipArea, float[] transformMatrix) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The clear has already run, so with no program or texture the surface shows only the
        // clear colour.
        if (program == 0 || textureId <= 0) {
            return;
        }
        // Texture coordinates run bottom-up, the clip area top-down.
        texCoords.clear();
        // With top 0.1 and bottom 0.9 the t coordinates run from 0.1 to 0.9, the same band
        // flipped; the vertex order matches the four corners in POSITIONS.
        texCoords.put(new float[]{clipArea.left, 1f - clipArea.bottom, clipArea.right, 1f - clipArea.bottom,
                clipArea.left, 1f - clipArea.top, clipArea.right, 1f - clipArea.top}).position(0);

        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, transformMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // The texture sits on unit 0, and the sampler uniform is set to that unit.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Turned off again so GL calls after this draw find no leftover attribute arrays or
        // texture binding.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }
}
