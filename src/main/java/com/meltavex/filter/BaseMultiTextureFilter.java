/*
 * Builds a multi-texture filter whose vertex shader is generated to match the number of extra
 * textures. The order of calls matters: init must run onInit after the program links so that the
 * attribute and uniform locations exist. upload only queues work; the textures are created inside
 * the next ChainedFilter.onDraw, on the GL thread. onDrawArraysPre then binds every slot and
 * points its coordinate attribute at one shared buffer. onDestroy frees the textures and marks the
 * slots empty again.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

/**
 * A filter with several extra textures: extra texture n (from 2) is bound to unit n + 1 as
 * inputImageTexture{n} and sampled at textureCoordinate{n}. Five by default.
 */
public class BaseMultiTextureFilter extends BaseFilter {
	/**
	 * Slot i matches the shader names with suffix i + 2, and it holds OpenGlUtils.NO_TEXTURE until
	 * the slot is loaded.
	 */
	private final int[] textureIds;
	private final int[] coordinateLocations;
	private final int[] textureLocations;
	/**
	 * Holds the unrotated coordinates. Every extra texture reads them, whatever rotation or crop
	 * the input quad uses.
	 */
	private final FloatBuffer coordinateBuffer;

	public BaseMultiTextureFilter(String fragmentShader) {
		this(fragmentShader, 5);
	}

	protected BaseMultiTextureFilter(String fragmentShader, int count) {
		// The vertex shader is generated from count, so its attributes line up with the arrays
		// below. For example, count 3 declares inputTextureCoordinate2 to 4.
		super(buildVertexShader(count), fragmentShader);
		textureIds = new int[count];
		Arrays.fill(textureIds, OpenGlUtils.NO_TEXTURE);
		coordinateLocations = new int[count];
		textureLocations = new int[count];
		float[] coords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);
		coordinateBuffer = ByteBuffer.allocateDirect(coords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		coordinateBuffer.put(coords).position(0);
	}

	private static String buildVertexShader(int count) {
		StringBuilder declarations = new StringBuilder("attribute vec4 position;\n"
				+ "attribute vec4 inputTextureCoordinate;\n"
				+ "varying vec2 textureCoordinate;\n");
		StringBuilder body = new StringBuilder("void main()\n{\n"
				+ "    gl_Position = position;\n"
				+ "    textureCoordinate = inputTextureCoordinate.xy;\n");
		// Tracing count 3: n takes the values 2, 3 and 4, each adding one attribute, one varying
		// and one assignment. The body is appended after all the declarations and closed with "}".
		for (int n = 2; n < count + 2; n++) {
			declarations.append("attribute vec4 inputTextureCoordinate").append(n).append(";\n")
					.append("varying vec2 textureCoordinate").append(n).append(";\n");
			body.append("    textureCoordinate").append(n).append(" = inputTextureCoordinate")
					.append(n).append(".xy;\n");
		}
		return declarations.append(body).append("}").toString();
	}

	@Override
	public void onInit() {
		super.onInit();
		for (int index = 0; index < textureIds.length; index++) {
			// These lookups need the linked program, so they must come after super.onInit.
			coordinateLocations[index] = GLES20.glGetAttribLocation(getProgram(), "inputTextureCoordinate" + (index + 2));
			textureLocations[index] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (index + 2));
		}
	}

	public final void setBitmaps(Bitmap texture2, Bitmap texture3, Bitmap texture4, Bitmap texture5,
			Bitmap texture6) {
		upload(new Bitmap[]{texture2, texture3, texture4, texture5, texture6});
	}

	/** The uploads wait for the next draw, where the GL context is current. */
	protected final void upload(final Bitmap[] bitmaps) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				// The loop stops at the shorter of the two arrays. With count 3, the fourth and
				// fifth bitmaps passed to setBitmaps are ignored.
				for (int index = 0; index < textureIds.length && index < bitmaps.length; index++) {
					// A slot that already holds a texture is left alone, so a second upload
					// changes nothing until onDestroy resets the slot.
					if (textureIds[index] == OpenGlUtils.NO_TEXTURE) {
						// The unit is selected before loading, so loading binds on unit 3 + index
						// and leaves unit 0's input texture untouched.
						GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + index);
						textureIds[index] = OpenGlUtils.loadTexture(bitmaps[index], OpenGlUtils.NO_TEXTURE, true);
					}
				}
			}
		});
	}

	@Override
	protected void onDrawArraysPre() {
		for (int index = 0; index < textureIds.length; index++) {
			GLES20.glEnableVertexAttribArray(coordinateLocations[index]);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + index);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[index]);
			GLES20.glUniform1i(textureLocations[index], 3 + index);
			// The buffer is rewound for every slot because glVertexAttribPointer reads from the
			// buffer's current position.
			coordinateBuffer.position(0);
			GLES20.glVertexAttribPointer(coordinateLocations[index], 2, GLES20.GL_FLOAT, false, 0, coordinateBuffer);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
		Arrays.fill(textureIds, OpenGlUtils.NO_TEXTURE);
	}
}
