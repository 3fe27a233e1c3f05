/*
 * Turns a vertex and fragment shader pair into one drawable pass with a fixed lifecycle: init,
 * then onOutputSizeChanged, then repeated onDraw calls, then destroy. Any thread may queue GL work
 * through runOnDraw, for example the uniform setters; that work runs only inside onDraw on the GL
 * thread. The queue is drained twice per draw, once after the onDraw hook and once after
 * onDrawArraysPre, so values set by either hook reach the draw call.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * One OpenGL ES 2 pass: a shader program drawn over a full quad with the input texture on unit 0.
 * Subclasses add uniforms in onInit and set them through the onDraw/onDrawArraysPre hooks.
 */
public class ChainedFilter {
	public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
			+ "attribute vec4 inputTextureCoordinate;\n"
			+ " \n"
			+ "varying vec2 textureCoordinate;\n"
			+ " \n"
			+ "void main()\n"
			+ "{\n"
			+ "    gl_Position = position;\n"
			+ "    textureCoordinate = inputTextureCoordinate.xy;\n"
			+ "}";
	public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
			+ " \n"
			+ "uniform sampler2D inputImageTexture;\n"
			+ " \n"
			+ "void main()\n"
			+ "{\n"
			+ "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
			+ "}";

	/**
	 * Guarded by its own lock, and tasks run in the order they were queued.
	 */
	private final LinkedList<Runnable> runOnDraw = new LinkedList<Runnable>();
	private final String vertexShader;
	private final String fragmentShader;
	protected int programId;
	protected int attribPosition;
	protected int uniformTexture;
	protected int attribTextureCoordinate;
	protected int outputWidth;
	protected int outputHeight;
	/**
	 * Set only once onInit has returned. While it is false, onDraw drains the queued tasks and
	 * then returns without drawing.
	 */
	private boolean initialized;

	public ChainedFilter(String vertexShader, String fragmentShader) {
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}

	public final void init() {
		onInit();
		initialized = true;
	}

	public void onInit() {
		programId = OpenGlUtils.loadProgram(vertexShader, fragmentShader);
		attribPosition = GLES20.glGetAttribLocation(programId, "position");
		uniformTexture = GLES20.glGetUniformLocation(programId, "inputImageTexture");
		attribTextureCoordinate = GLES20.glGetAttribLocation(programId, "inputTextureCoordinate");
	}

	public final void destroy() {
		// The flag is cleared first, so a draw after destroy skips the deleted program.
		initialized = false;
		GLES20.glDeleteProgram(programId);
		onDestroy();
	}

	public void onDestroy() {
	}

	public void onOutputSizeChanged(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	/**
	 * Draws textureId through the program. Uniform tasks queued by the hooks run before the quad
	 * is drawn.
	 */
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		GLES20.glUseProgram(programId);
		onDraw();
		runPendingOnDrawTasks();
		// The tasks have already run by this point, so tasks queued before init are consumed, not
		// kept for later.
		if (!initialized) {
			return;
		}
		// Rewinding is needed because GL reads from the current position, and the same buffers may
		// be shared by several filters.
		cubeBuffer.position(0);
		GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
		GLES20.glEnableVertexAttribArray(attribPosition);
		textureBuffer.position(0);
		GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
		GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
		// When the input is NO_TEXTURE, unit 0 keeps whatever texture was bound last.
		if (textureId != OpenGlUtils.NO_TEXTURE) {
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glUniform1i(uniformTexture, 0);
		}
		onDrawArraysPre();
		// Picks up the tasks that onDrawArraysPre queued, so they apply to this draw and not the
		// next one.
		runPendingOnDrawTasks();
		// Four vertices drawn as a strip give two triangles that cover the quad.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(attribPosition);
		GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
	}

	/** Hook run at the start of each draw, with the program in use. */
	public void onDraw() {
	}

	/** Hook run after the input texture is bound, just before the quad is drawn. */
	protected void onDrawArraysPre() {
	}

	protected final void runPendingOnDrawTasks() {
		synchronized (runOnDraw) {
			// The lock is reentrant and the loop rechecks emptiness, so a task that queues another
			// task runs it in the same pass. Other threads that call runOnDraw block until the
			// drain finishes.
			while (!runOnDraw.isEmpty()) {
				runOnDraw.removeFirst().run();
			}
		}
	}

	public int getProgram() {
		return programId;
	}

	public int getProgramId() {
		return programId;
	}

	protected void setInteger(final int location, final int intValue) {
		// The location and value are captured now, but glUniform1i runs during the next onDraw,
		// while this program is in use.
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glUniform1i(location, intValue);
			}
		});
	}

	protected void setFloat(final int location, final float floatValue) {
		runOnDraw(new Runnable() {
			@Override
			public void run() {
				GLES20.glUniform1f(location, floatValue);
			}
		});
	}

	protected void runOnDraw(Runnable runnable) {
		synchronized (runOnDraw) {
			runOnDraw.addLast(runnable);
		}
	}
}
