package com.meltavex.filter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the map bitmaps of the filters from the app's raw resources by name, through
 * ResourceDecryptor.
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/** Throws Resources.NotFoundException when no raw resource has that name. */
	public static Bitmap loadBitmap(Context context, String name) {
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (id == 0) {
			throw new Resources.NotFoundException(name);
		}
		InputStream in = ResourceDecryptor.openDecryptedRawResource(context, id);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
