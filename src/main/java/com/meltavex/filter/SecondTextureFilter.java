/*
 * Runs a fragment shader over the input with a second image bound beside it. setBitmap queues a
 * SecondTextureUploadTask that fills textureId at the next draw. Each draw then binds that texture
 * to unit 3 and feeds the vertex shader a second set of coordinates, which stays the upright,
 * unflipped quad whatever rotation the input uses. onDestroy frees the texture and sets textureId
 * back to -1, so a later setBitmap uploads again.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A filter with one extra texture, bound to unit 3 as inputImageTexture2 and sampled at
 * textureCoordinate2.
 */
public class SecondTextureFilter extends BaseFilter {
	private static final String VERTEX_SHADER = "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ "attribute vec4 inputTextureCoordinate2;\n"
			+ " \n"
			+ "varying vec2 textureCoordinate;\n"
			+ "varying vec2 textureCoordinate2;\n"
			+ " \n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = position;\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "    textureCoordinate2 = inputTextureCoordinate2.xy;\n"
			+ "}";

	/** -1 until SecondTextureUploadTask has uploaded the bitmap. */
	public int textureId = OpenGlUtils.NO_TEXTURE;
	private int coordinate2Location;
	private int texture2Location;
	/**
	 * Built once from the NORMAL coordinates and never changed, so the second image is always
	 * sampled upright.
	 */
	private final FloatBuffer coordinate2Buffer;

	public SecondTextureFilter(String fragmentShader) {
		super(VERTEX_SHADER, fragmentShader);
		float[] coords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);
		coordinate2Buffer = ByteBuffer.allocateDirect(coords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		coordinate2Buffer.put(coords).position(0);
	}

	@Override
	public void onInit() {
		super.onInit();
		coordinate2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
		texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		GLES20.glEnableVertexAttribArray(coordinate2Location);
	}

	/** The upload waits for the next draw, where the GL context is current. */
	public void setBitmap(Bitmap bitmap) {
		runOnDraw(new SecondTextureUploadTask(this, bitmap));
	}

	@Override
	protected void onDrawArraysPre() {
		GLES20.glEnableVertexAttribArray(coordinate2Location);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		// Bound again on every draw because StickerLayer also uses unit 3 and may rebind it
		// between draws.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		GLES20.glUniform1i(texture2Location, 3);
		// The attribute pointer reads from the buffer's current position, so the buffer is rewound
		// before each draw.
		coordinate2Buffer.position(0);
		GLES20.glVertexAttribPointer(coordinate2Location, 2, GLES20.GL_FLOAT, false, 0, coordinate2Buffer);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		// Set back to -1 because the upload task only runs while the id is -1, so the next bitmap
		// gets uploaded.
		textureId = OpenGlUtils.NO_TEXTURE;
	}
}
