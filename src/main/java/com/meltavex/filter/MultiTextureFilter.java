/*
 * Draws with four extra textures bound beside the main input, for fragment shaders that sample
 * inputImageTexture2 to 5. The constructor builds one coordinate buffer in the normal orientation
 * and shares it for every extra coordinate attribute; onInit looks up each attribute and sampler;
 * setBitmaps queues a MultiTextureUploadTask to run on draw; onDrawArraysPre binds the four
 * textures to units 3 to 6 before each draw; onDestroy deletes them and resets their ids to -1.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MultiTextureFilter extends BaseFilter {
	
	/**
	 * Attribute and uniform locations, filled in by onInit.
	 */
	public int coord2Location;
	public int coord3Location;
	public int coord4Location;
	public int coord5Location;

	public int texture2Location;
	public int texture3Location;
	public int texture4Location;
	public int texture5Location;

	protected ByteBuffer coordBuffer;
	protected ByteBuffer coord2Buffer;
	protected ByteBuffer coord3Buffer;
	/**
	 * -1 means no texture uploaded yet.
	 */
	public int texture2Id = -1;
	protected ByteBuffer coord4Buffer;
	public int texture3Id = -1;
	public int texture4Id = -1;
	public int texture5Id = -1;

	/**
	 * The vertex shader passes five coordinate sets through unchanged, so callers supply only the
	 * fragment shader.
	 */
	public MultiTextureFilter(String fragmentShader) {
		this("attribute vec4 position;\n" +
				"attribute vec4 inputTextureCoordinate;\n" +
				"attribute vec4 inputTextureCoordinate2;\n" +
				"attribute vec4 inputTextureCoordinate3;\n" +
				"attribute vec4 inputTextureCoordinate4;\n" +
				"attribute vec4 inputTextureCoordinate5;\n" +
				" \n" +
				"varying vec2 textureCoordinate;\n" +
				"varying vec2 textureCoordinate2;\n" +
				"varying vec2 textureCoordinate3;\n" +
				"varying vec2 textureCoordinate4;\n" +
				"varying vec2 textureCoordinate5;\n" +
				"void main()\n" +
				"{\n" +
				"    gl_Position = position;\n" +
				"    textureCoordinate = inputTextureCoordinate.xy;\n" +
				"    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
				"    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
				"    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
				"    textureCoordinate5 = inputTextureCoordinate5.xy;\n" +
				"}", fragmentShader);
	}

	private MultiTextureFilter(String vertexShader, String fragmentShader) {
		super(vertexShader, fragmentShader);
		float[] coords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);

		// 32 bytes hold eight floats, one (s, t) pair per corner; flip sets the limit to 8 and the
		// position to 0 for GL to read.
		coordBuffer = ByteBuffer.allocateDirect(32).order(
				ByteOrder.nativeOrder());
		FloatBuffer floatBuffer = coordBuffer.asFloatBuffer();
		floatBuffer.put(coords);
		floatBuffer.flip();
		// All four references point at the same buffer, so every extra texture is sampled with the
		// same coordinates and changing one changes them all.
		coord2Buffer = coordBuffer;
		coord3Buffer = coordBuffer;
		coord4Buffer = coordBuffer;
	}

	@Override
	public final void onInit() {
		super.onInit();
		coord2Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate2");
		texture2Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture2");
		// Each attribute array is enabled here and again before every draw in onDrawArraysPre.
		GLES20.glEnableVertexAttribArray(coord2Location);

		coord3Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate3");
		texture3Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture3");
		GLES20.glEnableVertexAttribArray(coord3Location);

		coord4Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate4");
		texture4Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture4");
		GLES20.glEnableVertexAttribArray(coord4Location);

		coord5Location = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate5");
		texture5Location = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture5");
		GLES20.glEnableVertexAttribArray(coord5Location);
	}

	
	public final void setBitmaps(Bitmap texture2, Bitmap texture3, Bitmap texture4, Bitmap texture5) {
		// The upload is deferred to the GL thread through runOnDraw, since texture creation needs
		// the current context; the bitmaps are held until then.
		runOnDraw(new MultiTextureUploadTask(this, texture2, texture3, texture4, texture5));
	}

	@Override
	protected final void onDrawArraysPre() {
		GLES20.glEnableVertexAttribArray(coord2Location);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture2Id);
		GLES20.glUniform1i(texture2Location, 3);
		coordBuffer.position(0);
		
		GLES20.glVertexAttribPointer(coord2Location, 2, GLES20.GL_FLOAT, false, 0, coordBuffer);

		GLES20.glEnableVertexAttribArray(coord3Location);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture3Id);
		GLES20.glUniform1i(texture3Location, 4);
		coord2Buffer.position(0);
		GLES20.glVertexAttribPointer(coord3Location, 2, GLES20.GL_FLOAT, false, 0, coord2Buffer);

		GLES20.glEnableVertexAttribArray(coord4Location);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture4Id);
		GLES20.glUniform1i(texture4Location, 5);
		coord3Buffer.position(0);
		GLES20.glVertexAttribPointer(coord4Location, 2, GLES20.GL_FLOAT, false, 0, coord3Buffer);

		GLES20.glEnableVertexAttribArray(coord5Location);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE6);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture5Id);
		GLES20.glUniform1i(texture5Location, 6);
		coord4Buffer.position(0);
		GLES20.glVertexAttribPointer(coord5Location, 2, GLES20.GL_FLOAT, false, 0, coord4Buffer);
	}
	
	@Override
	public final void onDestroy() {
		// Resetting each id to -1 marks the texture as not uploaded.
		super.onDestroy();
		GLES20.glDeleteTextures(1, new int[]{texture2Id}, 0);
		texture2Id = -1;
		GLES20.glDeleteTextures(1, new int[]{texture3Id}, 0);
		texture3Id = -1;
		GLES20.glDeleteTextures(1, new int[]{texture4Id}, 0);
		texture4Id = -1;
		GLES20.glDeleteTextures(1, new int[]{texture5Id}, 0);
		texture5Id = -1;
	}

}
