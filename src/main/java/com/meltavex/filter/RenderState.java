package com.meltavex.filter;

/**
 * What the camera pipeline starts with: the filter drawn over the preview, a pass-through until
 * another one is set.
 */
public final class RenderState {
	ChainedFilter filter = new BaseFilter(ChainedFilter.NO_FILTER_FRAGMENT_SHADER);
}
