package com.meltavex.filter;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.IntBuffer;

/**
 * Texture upload and shader program helpers. Call them on the thread whose GL context is current.
 */
public final class OpenGlUtils {
	public static final int NO_TEXTURE = -1;
	private static final String TAG = "OpenGlUtils";

	private OpenGlUtils() {
	}

	/**
	 * Uploads bitmap into usedTexId, or into a new texture when usedTexId is NO_TEXTURE, and
	 * returns the texture id. With recycle the bitmap is recycled after the upload.
	 */
	public static int loadTexture(Bitmap bitmap, int usedTexId, boolean recycle) {
		int[] textures = new int[1];
		if (usedTexId == NO_TEXTURE) {
			GLES20.glGenTextures(1, textures, 0);
			bindLinear(textures[0]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, usedTexId);
			GLUtils.texSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, bitmap);
			textures[0] = usedTexId;
		}
		if (recycle) {
			bitmap.recycle();
		}
		return textures[0];
	}

	/**
	 * Uploads size.width x size.height RGBA pixels into lastTex, or into a new texture when
	 * lastTex is NO_TEXTURE, and returns the texture id.
	 */
	public static int loadTexture(IntBuffer data, Camera.Size size, int lastTex) {
		int[] textures = new int[1];
		if (lastTex == NO_TEXTURE) {
			GLES20.glGenTextures(1, textures, 0);
			bindLinear(textures[0]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, size.width, size.height,
					0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
		} else {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lastTex);
			GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, size.width, size.height,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
			textures[0] = lastTex;
		}
		return textures[0];
	}

	private static void bindLinear(int texture) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	}

	/** Compiles both shaders and links them; returns 0 when a step fails. */
	public static int loadProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(vertexSource, GLES20.GL_VERTEX_SHADER);
		if (vertexShader == 0) {
			return 0;
		}
		int fragmentShader = loadShader(fragmentSource, GLES20.GL_FRAGMENT_SHADER);
		if (fragmentShader == 0) {
			return 0;
		}
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] link = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link, 0);
		GLES20.glDeleteShader(vertexShader);
		GLES20.glDeleteShader(fragmentShader);
		if (link[0] <= 0) {
			Log.d(TAG, "Linking failed");
			return 0;
		}
		return program;
	}

	private static int loadShader(String source, int type) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.d(TAG, "Compilation " + GLES20.glGetShaderInfoLog(shader));
			return 0;
		}
		return shader;
	}
}
