package com.rentavo.moment.camera.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.icatch.wificam.a.b.d;
import com.rentavo.moment.R;
import com.rentavo.moment.stickygridheaders.StickyGridHeadersGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Files the tests put on the camera stand-in's card, and the user's moves on the gallery. */
public final class CameraCard {
    public static final long DAY1 = 1767268800000L; // 2026-01-01 12:00 UTC
    public static final long DAY2 = DAY1 + 24 * 3600 * 1000L;

    private CameraCard() {
    }

    /** Where downloads land. */
    public static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures/R-Instant FHD");
    }

    public static byte[] jpeg(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A 40 pixels wide picture; padding adds bytes after the JPEG's end, so its download takes a while. */
    public static File picture(File card, String name, long modified, int height, int padding) throws IOException {
        return put(card, name, modified, jpeg(40, height, 0xffff0000), new byte[padding]);
    }

    /** A QuickTime movie as the camera records one: the frame count at 5 frames a second, each frame one picture. */
    public static File movie(File card, String name, long modified, int frames) throws Exception {
        File file = new File(card, name);
        Method write = Class.forName("com.icatch.wificam.a.CameraDevice").getDeclaredMethod("writeMovie", File.class, List.class);
        write.setAccessible(true);
        write.invoke(null, file, Collections.nCopies(frames, jpeg(40, 30, 0xff0000ff)));
        file.setLastModified(modified);
        return file;
    }

    private static File put(File card, String name, long modified, byte[] first, byte[] rest) throws IOException {
        File file = new File(card, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(first);
        out.write(rest);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    /** The camera stand-in's monitor: while a test holds it, the camera answers no request. */
    public static Object cameraLock() throws Exception {
        Field instance = Class.forName("com.icatch.wificam.a.CameraDevice").getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        return instance.get(null);
    }

    /** What the grid shows, top to bottom: header texts and the items' file names. */
    static List<String> shown(StickyGridHeadersGridView grid) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> cells = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView header = (TextView) grid.getChildAt(i).findViewById(R.id.header);
            Object item = grid.getItemAtPosition(grid.getFirstVisiblePosition() + i);
            if (header != null) {
                cells.add(header.getText().toString());
            } else if (item != null) {
                cells.add(((d) item).c());
            }
        }
        return cells;
    }
}
