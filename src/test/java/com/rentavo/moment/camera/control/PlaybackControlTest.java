/*
 * Exercises PlaybackControl on real files in a temporary card folder: listing, thumbnails,
 * whole-file reads, download to a local path and delete. put writes bytes and sets the
 * modification time. The one test checks the listing's order and fields, then deletes the picture
 * twice.
 */
package com.rentavo.moment.camera.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.icatch.wificam.a.b.d;
import com.icatch.wificam.a.b.e;
import com.icatch.wificam.a.b.f;
import com.rentavo.moment.camera.CameraTestSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaybackControlTest {
    /**
     * JPEG start and end markers around three body bytes, seven bytes in all, which the test
     * expects f() to report.
     */
    private static final byte[] JPEG = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};

    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    private File put(String name, byte[] data, long modified) throws Exception {
        File file = new File(card.getRoot(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    private static byte[] bytes(f buffer) {
        // Keeps only the first b() elements of a(), so a larger buffer still compares equal to its
        // content.
        return Arrays.copyOf(buffer.a(), buffer.b());
    }

    @Test
    public void listThumbnailDownloadAndDeleteWorkOnTheCardsFiles() throws Exception {
        File picture = put("IMG_0001.JPG", JPEG, 1500000000000L);
        byte[] movie = new byte[64];
        // The picture's bytes sit at offset 20 of a 64 byte movie and must come back as its
        // thumbnail.
        System.arraycopy(JPEG, 0, movie, 20, JPEG.length);
        put("MOV_0002.MOV", movie, 1500000100000L);
        put("notes.txt", new byte[3], 1500000200000L);
        CameraTestSession.open(card.getRoot());
        PlaybackControl playback = PlaybackControl.getInstance();

        List<d> files = playback.getFileList(e.ICH_TYPE_ALL);
        assertEquals(3, files.size());
        d image = files.get(0);
        d video = files.get(1);
        assertEquals("IMG_0001.JPG", image.c());
        assertEquals(e.ICH_TYPE_IMAGE, image.e());
        assertEquals(e.ICH_TYPE_VIDEO, video.e());
        assertEquals(e.ICH_TYPE_UNKNOWN, files.get(2).e());
        assertEquals(7, image.f());
        // The first eight characters of d() must be the date in yyyyMMdd, in the JVM's default
        // time zone.
        assertEquals(new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date(1500000000000L)),
                image.d().substring(0, 8));
        assertEquals(image.a(), playback.getFileList(e.ICH_TYPE_ALL).get(0).a());

        // An entry built from a() alone must give the same thumbnail.
        assertArrayEquals(JPEG, bytes(playback.getThumbnail(new d(image.a()))));
        assertArrayEquals(JPEG, bytes(playback.getThumbnail(video)));
        assertArrayEquals(movie, bytes(playback.getFileData(video)));

        File local = new File(card.newFolder("phone"), "copy.MOV");
        assertTrue(playback.downloadFile(video, local.getPath()));
        assertArrayEquals(movie, Files.readAllBytes(local.toPath()));

        assertTrue(playback.deleteFile(image));
        assertFalse(picture.exists());
        // A second delete of the same entry must fail once the file is gone.
        assertFalse(playback.deleteFile(image));
        assertEquals(2, playback.getFileList(e.ICH_TYPE_ALL).size());
    }
}
