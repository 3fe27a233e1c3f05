/*
 * Turns numeric filter ids into configured filter objects. A process-wide singleton keeps a
 * Context, and createFilter switches on the id: some cases construct a filter directly, and others
 * call static helpers. Each helper creates a filter class by reflection, casts it to the type
 * whose setter it needs, and attaches bitmaps loaded by resource id or by name through
 * BitmapLoader. Every helper returns null rather than throwing when this fails with an Exception;
 * only some also catch OutOfMemoryError.
 */
package com.meltavex.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public final class FilterFactory {
	private static FilterFactory instance;
	private final Context context;

	private FilterFactory(Context context) {
		// The application context is preferred so the singleton does not keep a shorter-lived
		// context such as an Activity alive. A null argument throws NullPointerException here.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. Once the instance
	 * exists, the context passed on later calls is ignored.
	 */
	public static synchronized FilterFactory getInstance(Context context) {
		if (instance == null) {
			instance = new FilterFactory(context);
		}
		return instance;
	}

	/**
	 * Builds the filter of a FilterType id. Map-based filters load their maps by raw resource name
	 * and are null when a map is missing. The texel-step filters are sized to the display.
	 */
	public ChainedFilter createFilter(int id) {
		// The display size in pixels is read on every call, but only the filters in cases 19 to 22
		// use it.
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		switch (id) {
		// Only ids 2 to 23 have cases. Any other id, including 0, 1 and negative values, gets the
		// default pass-through filter.
		case 2:
			return createFilterFromPath(context, ColorLookupFilter.class, "applemint");
		case 3:
			return createFilterFromPath(context, ToneCurveFilter.class, "hdr_color_curve");
		case 4:
			return createFilterFromPath(context, MaskBlendFilter.class, "vignette_lomomap");
		case 5:
			return createHalfScaledFilter(context, LumaGradientMapFilter.class, "hefegradientmap");
		case 6:
			return createDualTextureFilter(context, InvertMapFilter.class, "daubsmg1", "daubsmg2");
		case 7:
			return createQuadTextureFilter(context, OverlayMapFilter.class, "ins_maypair_glowfield",
					"ins_maypair_overlaymap100", "ins_maypair_coloroverlay", "ins_maypair_colorgradient");
		case 8:
			return createQuintTextureFilter(context, CurveLookupFilter.class, "r001c9b", "r001c10b",
					"lomomap", "vignette_lomomap", "r902_cf");
		case 9:
			return createQuintTextureFilter(context, EdgeGradientFilter.class, "edgeburn", "hefemap9",
					"hefegradientmap", "hefesoftlight", "hefemetal256");
		case 10:
			return new EdgeWarpFilter();
		case 11:
			return new BrightnessThresholdFilter();
		case 12:
			return new CmykSaturationFilter();
		case 13:
			// This filter is built here rather than through a helper, so an exception or
			// OutOfMemoryError from these three loads reaches the caller instead of turning into
			// null.
			ColorBalanceFilter colorBalance = new ColorBalanceFilter(0, 0, 0, 0, 0, 0, 0, 0, 0);
			colorBalance.setBitmaps(BitmapLoader.loadBitmap(context, "cb_map_1"),
					BitmapLoader.loadBitmap(context, "cb_mapb0"), BitmapLoader.loadBitmap(context, "cb_mapb2"));
			return colorBalance;
		case 14:
			return new HueAdjustFilter();
		case 15:
			return new HueBrightnessFilter();
		case 16:
			return new SaturationFilter();
		case 17:
			return new TemperatureFilter();
		case 18:
			return new FlipFilter();
		case 19:
			return new DilationFilter(width, height);
		case 20:
			return new MinimumFilter(width, height);
		case 21:
			return new GaussianBlurFilter(width, height, 0);
		case 22:
			return new GaussianBlurFilter(width, height, 1);
		case 23:
			return new SkinWhiteningFilter();
		default:
			return new BaseFilter(ChainedFilter.NO_FILTER_FRAGMENT_SHADER);
		}
	}

	public static BaseFilter createBitmapFilter(Context context, Class c,
			int resid) {
		SecondTextureFilter filter = null;
		try {
			// Class.newInstance needs an accessible no-argument constructor. Lacking one, or
			// failing the cast to SecondTextureFilter, ends in the Exception branch and the method
			// returns null.
			filter = (SecondTextureFilter) c.newInstance();

			// decodeResource throws Resources.NotFoundException for an unknown id, which the
			// Exception branch catches. It returns null for data it cannot decode, and that null
			// is passed to setBitmap unchecked.
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), resid);
			filter.setBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Rilan", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	/**
	 * This helper catches only Exception, so an OutOfMemoryError while decoding propagates to the
	 * caller. The same holds for the scaled, level, unit-scaled, texture and half-scaled helpers.
	 */
	public static BaseFilter createFloatBitmapFilter(Context context,
			Class c, int resid, float per) {
		LumaGradientMapFilter filter = null;
		try {
			filter = (LumaGradientMapFilter) c.newInstance();
			filter.setMixturePercent(per);

			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), resid);
			filter.setBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createFilterFromPath(Context context, Class c,
			String path) {
		SecondTextureFilter filter = null;
		try {
			filter = (SecondTextureFilter) c.newInstance();
			filter.setBitmap(BitmapLoader.loadBitmap(context, path));

		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Rilan", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createScaledFilter(Context context, Class c,
			String path, float scale) {
		ScaledFilter filter = null;
		try {
			filter = (ScaledFilter) c.newInstance();
			filter.setScale(scale);
			filter.setBitmap(BitmapLoader.loadBitmap(context, path));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createLevelFilter(Context context, Class c,
			String path, int maxLevel) {
		LevelFilter filter = null;
		try {
			filter = (LevelFilter) c.newInstance();
			filter.setMaxLevel(maxLevel);
			filter.setBitmap(BitmapLoader.loadBitmap(context, path));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createDualTextureFilter(Context context,
			Class c, String path1, String path2) {
		ThreeInputFilter filter = null;
		try {
			// The two bitmaps are loaded left to right before setInputBitmaps runs, so a failure
			// in either load makes the method return null.
			filter = (ThreeInputFilter) c.newInstance();
			filter.setInputBitmaps(BitmapLoader.loadBitmap(context, path1),
					BitmapLoader.loadBitmap(context, path2));

		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Dorvek", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createTripleTextureFilter(Context context,
			Class c, String path1, String path2, String path3) {
		BaseGlFilter filter = null;
		try {
			filter = (BaseGlFilter) c.newInstance();
			filter.setBitmaps(BitmapLoader.loadBitmap(context, path1), BitmapLoader.loadBitmap(context,
					path2), BitmapLoader.loadBitmap(context, path3));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Dorvek", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createQuadTextureFilter(Context context,
			Class c, String path1, String path2, String path3, String path4) {
		MultiTextureFilter filter = null;
		try {
			filter = (MultiTextureFilter) c.newInstance();
			filter.setBitmaps(BitmapLoader.loadBitmap(context, path1),
					BitmapLoader.loadBitmap(context, path2),
					BitmapLoader.loadBitmap(context, path3),
					BitmapLoader.loadBitmap(context, path4));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Dorvek", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createQuintTextureFilter(Context context,
			Class c, String path1, String path2, String path3, String path4,
			String path5) {
		BaseMultiTextureFilter filter = null;
		try {
			filter = (BaseMultiTextureFilter) c.newInstance();
			filter.setBitmaps(BitmapLoader.loadBitmap(context, path1),
					BitmapLoader.loadBitmap(context, path2),
					BitmapLoader.loadBitmap(context, path3),
					BitmapLoader.loadBitmap(context, path4),
					BitmapLoader.loadBitmap(context, path5));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		} catch (OutOfMemoryError ex) {
			Log.d("Dorvek", "Apply has OutOfMemory.");
			ex.printStackTrace();
			System.gc();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createUnitScaledFilter(Context context, Class c,
			int resid) {
		ScaledFilter filter = null;
		try {
			filter = (ScaledFilter) c.newInstance();
			// Works like createScaledFilter with the scale fixed at 1.0f, except that the bitmap
			// is decoded from a resource id by BitmapFactory instead of loaded by name.
			filter.setScale(1.0f);
			Bitmap bitmap = BitmapFactory.decodeResource(
					context.getResources(), resid);
			filter.setBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createTextureFilterFromPath(Context context,
			Class c, String path) {
		SecondTextureFilter filter = null;
		try {
			// The cast checks TextureFilter, which must be assignable to the SecondTextureFilter
			// variable. A class that is a SecondTextureFilter but not a TextureFilter fails the
			// cast, and the method returns null.
			filter = (TextureFilter) c.newInstance();
			filter.setBitmap(BitmapLoader.loadBitmap(context, path));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

	public static BaseFilter createHalfScaledFilter(Context context, Class c,
			String path) {
		LumaGradientMapFilter filter = null;
		try {
			filter = (LumaGradientMapFilter) c.newInstance();
			// The mix is fixed at 0.5f; otherwise this matches createFloatBitmapFilter but loads
			// the map by name. createFilter uses it for id 5.
			filter.setMixturePercent(0.5f);
			filter.setBitmap(BitmapLoader.loadBitmap(context, path));
		} catch (Exception e) {
			e.printStackTrace();
			filter = null;
		}
		return filter;
	}

}
