/*
 * Compiles a vertex and a fragment shader from source and links them into a GLES 2.0 program,
 * returning the program id, or 0 when compiling or linking fails. linkProgram calls compileShader
 * for each stage and deletes both shader objects after linking, whether or not it succeeds. All
 * calls need a current GL context on the calling thread.
 */
package com.cydelor.edit.videocrop;

import android.opengl.GLES20;
import android.util.Log;

import app.gl.TextureUtils;

/**
 * 渲染管线创建器
 */
class GlShaderUtil {

    /**
     * 创建成功返回 ID, 失败即返回 0
     */
    static int linkProgram(String vertexSource, String textureSource) {

        int[] linkStatus = new int[1];
        int vertexShader = compileShader(vertexSource, GLES20.GL_VERTEX_SHADER); // 顶点着色器
        if (vertexShader == 0) {
            Log.d("Load Program", "Vertex Shader Failed");
            return 0;
        }

        int textureShader = compileShader(textureSource, GLES20.GL_FRAGMENT_SHADER); // 片元着色器
        if (textureShader == 0) {
            Log.d("Load Program", "Fragment Shader Failed");
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }

        // 创建渲染程序
        int programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShader); // 顶点着色器
        // hasGlError runs after each GL step to report errors, but its result is not checked; only
        // the compile and link status queries decide failure.
        TextureUtils.hasGlError("Attach vertex shader.");
        GLES20.glAttachShader(programId, textureShader); // 片元着色器
        TextureUtils.hasGlError("Attach texture shader.");
        GLES20.glLinkProgram(programId); // 链接程序

        TextureUtils.hasGlError("Link shader.");

        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0); // 错误检测, 查询程序的链接状态
        // Any non-positive link status counts as failure; GL reports success as GL_TRUE.
        if (linkStatus[0] <= 0) {
            Log.d("Load Program", "Linking Failed");
            GLES20.glDeleteProgram(programId);
            GLES20.glDeleteShader(vertexShader);
            GLES20.glDeleteShader(textureShader);
            return 0;
        }

        // Deleting here is enough because the linked program keeps its attached shaders; GL frees
        // them only once they are detached or the program is deleted.
        GLES20.glDeleteShader(vertexShader); // 销毁顶点着色器
        TextureUtils.hasGlError("Delete vertex shader.");
        GLES20.glDeleteShader(textureShader); // 销毁片元着色器
        TextureUtils.hasGlError("Delete texture shader.");
        return programId;

    }

    /**
     * 创建着色器
     */
    static int compileShader(String shader, int shaderType) {

        int[] compileStatus = new int[1];
        int shaderHandle = GLES20.glCreateShader(shaderType); // 创建着色器

        TextureUtils.hasGlError("Create shader.");

        GLES20.glShaderSource(shaderHandle, shader); // 加载着色器

        TextureUtils.hasGlError("Shader source.");

        GLES20.glCompileShader(shaderHandle); // 编译着色器

        TextureUtils.hasGlError("Compile shader.");

        GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0); // 错误检测, 查询着色器的编译状态

        TextureUtils.hasGlError("Shader status.");

        // If the compilation failed, return 0.
        if (compileStatus[0] == 0) {
            // The info log is read before returning so the compiler's message for this handle
            // appears in the log.
            Log.d("Load Shader Failed", "Compilation\n" + GLES20.glGetShaderInfoLog(shaderHandle));
            GLES20.glDeleteShader(shaderHandle);
            return 0;
        }

        return shaderHandle;
    }
}
