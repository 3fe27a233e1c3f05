/*
 * Chains the filters so each pass feeds the next. init initializes every child, and
 * onOutputSizeChanged recreates one framebuffer texture for each pass except the last. onDraw then
 * moves the image through them. onOutputSizeChanged must run before the first onDraw of a group
 * with two or more filters, because the framebuffer arrays do not exist until then.
 */
package com.meltavex.filter;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters in turn: each one but the last draws into a framebuffer texture that the next
 * one reads; the last draws to the current target.
 */
public class FilterGroup extends ChainedFilter {
	private final List<ChainedFilter> filters;
	private int[] frameBuffers;
	private int[] frameBufferTextures;
	/**
	 * Used by every pass after the first, since the caller's rotation and crop need applying only
	 * once, on the first pass.
	 */
	private final FloatBuffer normalTextureBuffer;

	public FilterGroup(List<ChainedFilter> filters) {
		super(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
		// A null list becomes an empty one; a non-null list is stored as given, not copied.
		this.filters = filters != null ? filters : new ArrayList<ChainedFilter>();
		float[] coords = TextureCoordinates.getCoordinates(Rotation.NORMAL, false, false);
		normalTextureBuffer = ByteBuffer.allocateDirect(coords.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		normalTextureBuffer.put(coords).position(0);
	}

	public List getFilters() {
		return filters;
	}

	@Override
	public void onInit() {
		super.onInit();
		for (ChainedFilter filter : filters) {
			filter.init();
		}
	}

	@Override
	public void onDestroy() {
		// Intermediate targets are freed before the children destroy their own programs.
		destroyFrameBuffers();
		for (ChainedFilter filter : filters) {
			filter.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onOutputSizeChanged(int width, int height) {
		super.onOutputSizeChanged(width, height);
		// The old targets are deleted before new ones are made, so a resize replaces them instead
		// of adding more.
		destroyFrameBuffers();
		for (ChainedFilter filter : filters) {
			filter.onOutputSizeChanged(width, height);
		}
		// Three filters need two targets and one filter needs none. An empty list gives max(-1,
		// 0), which is 0.
		int count = Math.max(filters.size() - 1, 0);
		frameBuffers = new int[count];
		frameBufferTextures = new int[count];
		for (int index = 0; index < count; index++) {
			GLES20.glGenFramebuffers(1, frameBuffers, index);
			GLES20.glGenTextures(1, frameBufferTextures, index);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBufferTextures[index]);
			// Passing null allocates storage without uploading pixels, and each target is the full
			// output size.
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
					GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]);
			GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
					GLES20.GL_TEXTURE_2D, frameBufferTextures[index], 0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		}
	}

	@Override
	public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
		// The group's own queued tasks run here because ChainedFilter.onDraw is overridden and not
		// called.
		runPendingOnDrawTasks();
		int previousTexture = textureId;
		for (int index = 0; index < filters.size(); index++) {
			boolean last = index == filters.size() - 1;
			if (!last) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[index]);
				GLES20.glClearColor(0, 0, 0, 0);
			}
			// With three filters, filter 0 reads textureId into target 0 and filter 1 reads target
			// 0 into target 1. Filter 2 then reads target 1 into whatever framebuffer was bound
			// before onDraw.
			filters.get(index).onDraw(previousTexture, cubeBuffer,
					index == 0 ? textureBuffer : normalTextureBuffer);
			if (!last) {
				GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
				previousTexture = frameBufferTextures[index];
			}
		}
	}

	private void destroyFrameBuffers() {
		// The null check makes repeated calls, and calls made before any size is set, do nothing.
		if (frameBuffers != null) {
			GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
			GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
			frameBuffers = null;
			frameBufferTextures = null;
		}
	}
}
