/*
 * Draws the input frame and blends a sticker over part of it. setBuffer only stores the pixels and
 * marks them changed. The upload to a texture waits for the next draw in onDrawArraysPre, where
 * the GL context is current, and then rect, slope, pivot, frameSize and visible are copied to
 * uniforms. The sticker shows only when a texture exists and visible is nonzero. After onDestroy,
 * stored pixels are marked changed again so a re-initialised layer uploads them again.
 */
package com.meltavex.filter;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import java.nio.IntBuffer;

/**
 * A filter that draws its input and, while visible, blends a sticker image over it inside a
 * normalized rect [x, y, width, height], turned by an angle (given as its tangent) about a pivot.
 * The layers StickerRenderer places extend it.
 */
class StickerLayer extends BaseFilter {
	/**
	 * Each fragment is turned about pivot in frameSize units, so the turn is not skewed on a
	 * non-square frame, and is then mapped into rect. For example, rect [0.25, 0.25, 0.5, 0.5]
	 * with slope 0 sends the frame centre (0.5, 0.5) to st (0.5, 0.5), the middle of the sticker.
	 */
	private static final String FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ "uniform sampler2D stickerTexture;\n"
			+ "uniform highp vec4 rect;\n"
			+ "uniform highp float slope;\n"
			+ "uniform highp vec2 pivot;\n"
			+ "uniform highp vec2 frameSize;\n"
			+ "uniform int visible;\n"
			+ "void main()\n"
			+ "{\n"
			+ "    lowp vec4 base = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "    highp float angle = atan(slope);\n"
			+ "    highp vec2 p = (textureCoordinate - pivot) * frameSize;\n"
			+ "    p = vec2(cos(angle) * p.x - sin(angle) * p.y, sin(angle) * p.x + cos(angle) * p.y) / frameSize + pivot;\n"
			+ "    highp vec2 st = (p - rect.xy) / rect.zw;\n"
			+ "    if (visible == 0 || st.x < 0.0 || st.x > 1.0 || st.y < 0.0 || st.y > 1.0) {\n"
			+ "        gl_FragColor = base;\n"
			+ "    } else {\n"
			+ "        lowp vec4 sticker = texture2D(stickerTexture, st);\n"
			+ "        gl_FragColor = vec4(mix(base.rgb, sticker.rgb, sticker.a), base.a);\n"
			+ "    }\n"
			+ "}";

	private int width;
	private int height;
	private IntBuffer pixels;
	private boolean pixelsChanged;
	private int stickerTexture = OpenGlUtils.NO_TEXTURE;
	float[] rect = new float[]{0, 0, 0, 0};
	/**
	 * Tangent of the turn: the shader takes atan, so 1 turns by 45 degrees and 0 not at all.
	 */
	float slope;
	float[] pivot = new float[]{0.5f, 0.5f};
	float[] frameSize = new float[]{1, 1};
	/**
	 * Sent as an int: 0 hides the sticker and any other value shows it; MaskLayer starts at 1.
	 */
	int visible;
	private int stickerLocation;
	private int rectLocation;
	private int slopeLocation;
	private int pivotLocation;
	private int frameSizeLocation;
	private int visibleLocation;

	StickerLayer() {
		super(FRAGMENT_SHADER);
	}

	@Override
	public void onInit() {
		super.onInit();
		stickerLocation = GLES20.glGetUniformLocation(getProgram(), "stickerTexture");
		rectLocation = GLES20.glGetUniformLocation(getProgram(), "rect");
		slopeLocation = GLES20.glGetUniformLocation(getProgram(), "slope");
		pivotLocation = GLES20.glGetUniformLocation(getProgram(), "pivot");
		frameSizeLocation = GLES20.glGetUniformLocation(getProgram(), "frameSize");
		visibleLocation = GLES20.glGetUniformLocation(getProgram(), "visible");
	}

	/** The sticker image: width x height ARGB pixels, uploaded at the next draw. */
	public void setBuffer(IntBuffer buffer, int width, int height) {
		this.pixels = buffer;
		this.width = width;
		this.height = height;
		pixelsChanged = true;
	}

	public void setRect(float[] rect) {
		this.rect = rect.clone();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	@Override
	protected void onDrawArraysPre() {
		if (pixelsChanged && pixels != null && width > 0 && height > 0) {
			pixels.position(0);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(pixels);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
			// The old texture is freed before the new one replaces it, so each new image leaves
			// only one sticker texture in use.
			if (stickerTexture != OpenGlUtils.NO_TEXTURE) {
				GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
			}
			stickerTexture = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, true);
			pixelsChanged = false;
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, stickerTexture);
		GLES20.glUniform1i(stickerLocation, 3);
		GLES20.glUniform4fv(rectLocation, 1, rect, 0);
		GLES20.glUniform1f(slopeLocation, slope);
		GLES20.glUniform2fv(pivotLocation, 1, pivot, 0);
		GLES20.glUniform2fv(frameSizeLocation, 1, frameSize, 0);
		// Forced to 0 until a texture exists, so the shader never samples a sticker that has not
		// been uploaded.
		GLES20.glUniform1i(visibleLocation, stickerTexture == OpenGlUtils.NO_TEXTURE ? 0 : visible);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GLES20.glDeleteTextures(1, new int[]{stickerTexture}, 0);
		stickerTexture = OpenGlUtils.NO_TEXTURE;
		pixelsChanged = pixels != null;
	}
}
