/*
 * One test of ImageScanner.listPictures on Robolectric's external storage. It uses two folders,
 * picture extensions in mixed case and an .mp4 that must be skipped. The plain Application config
 * starts the scanner without the app's own application class. The expected list holds the first
 * folder's pictures newest first, then the second folder's picture, so folders are not merged by
 * time.
 */
package com.rentavo.moment.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageScannerTest {

    /**
     * Each file holds a single byte: only its name and modified time matter to the scanner.
     */
    private static File write(File dir, String name, long modified) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(1);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void listPicturesGivesEachFolderNewestFirstAndSkipsOtherFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File pictures = new File(root, "Pictures/R-Instant FHD");
        File second = new File(root, "R-Instant FHD/R-Instant FHD");
        File old = write(pictures, "old.jpg", 1000000L);
        File newest = write(pictures, "new.PNG", 3000000L);
        // The newest file of the folder, yet it is left out as not a picture.
        write(pictures, "clip.mp4", 4000000L);
        // Newer than anything in the first folder, yet listed last, because this second folder
        // comes after the first one.
        File other = write(second, "other.JPG", 5000000L);

        assertEquals(Arrays.asList(newest.getPath(), old.getPath(), other.getPath()),
                ImageScanner.listPictures());
    }
}
