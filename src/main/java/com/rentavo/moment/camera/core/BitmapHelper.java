package com.rentavo.moment.camera.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class BitmapHelper

{
    /**
     * These fields are static, so every instance shares them, and release() on any instance
     * recycles the last results for all callers.
     */
    static Bitmap scaledBitmap;
    private static Bitmap decodedBitmap;
    SoftReference<Bitmap> cachedBitmap;


    /**
     * @param src         the source Bitmap, recycled afterwards
     * @param reWidth     the target width
     * @param reHeight    the target height
     * @return result Bitmap
     */
    public static Bitmap scale(Bitmap src, float reWidth, float reHeight) {
        float factor = 1.0f;
        // Scaling only ever enlarges: if the source reaches either bound, the factor stays 1. For
        // example, a 100x50 source in a 400x400 box takes the width branch, so the factor is 4 and
        // the result is 400x200.
        if (src.getWidth() >= reWidth || src.getHeight() >= reHeight) {
            // Picture is larger than resize boundary box.
        } else if (src.getHeight() * reWidth > src.getWidth() * reHeight) {
            // Height is relative smaller
            factor = reHeight / (float) src.getHeight();
        } else if (src.getHeight() * reWidth <= src.getWidth() * reHeight) {
            // Width is relative smaller
            factor = reWidth / (float) src.getWidth();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(factor, factor);
        try {
            scaledBitmap = Bitmap.createBitmap(src, 0, 0,
                    src.getWidth(), src.getHeight(), matrix, true);

        } catch (OutOfMemoryError error) {
            Log.e("tigertiger", "OutOfMemoryError");
            scaledBitmap = null;
        }
        // createBitmap may hand back the source itself when no scaling is needed
        if (scaledBitmap != src) {
            // The source is recycled unless it was returned as the result, so callers must not
            // touch src after this call.
            src.recycle();
        }
        return scaledBitmap;
    }

    /**
     * Decode image bytes to a Bitmap and then re-sample it to expected size.
     *
     * @param data        the encoded image bytes
     * @param scale       unused, the sample size is always 1
     * @param reserved    unused
     * @param scaleWidth  result width
     * @param scaleHeight result Height
     * @return result Bitmap
     */
    public static Bitmap decodeScaled(byte[] data, int scale, int reserved, int scaleWidth,
                                      int scaleHeight) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution. The scale and reserved arguments have no
        // effect on the decode.
        opts.inSampleSize = 1;
        InputStream imageStream = new ByteArrayInputStream(data);
        decodedBitmap = BitmapFactory.decodeStream(imageStream, null, opts);
        if (imageStream != null) {
            try {
                imageStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return decodedBitmap == null ? null : scale(decodedBitmap, scaleWidth , scaleHeight);
    }

    /**
     * This recycles the shared static bitmaps, so any Bitmap previously returned by scale() or
     * decodeScaled() becomes unusable.
     */
    public void release() {
        if (decodedBitmap != null) {
            decodedBitmap.recycle();
            decodedBitmap = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap.clear();
            cachedBitmap = null;
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
            scaledBitmap = null;
        }
        System.gc();
    }

}
