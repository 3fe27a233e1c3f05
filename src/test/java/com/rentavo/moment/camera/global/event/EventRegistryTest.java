/*
 * Camera actions are checked to raise event codes. The codes arrive as Message.what on a
 * main-looper Handler wrapped by an EventRegistry, which listen() subscribes to a fixed set of ids
 * plus one custom id. The handler appends each code to codes, and awaitCode idles the looper until
 * an expected code arrives. Each test opens a CameraTestSession on a temporary card first and then
 * counts the files the action leaves there.
 */
package com.rentavo.moment.camera.global.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.rentavo.moment.camera.CameraTestSession;
import com.rentavo.moment.camera.control.CameraControl;
import com.rentavo.moment.camera.media.CaptureThread;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventRegistryTest {
    @Rule
    public TemporaryFolder card = new TemporaryFolder();

    /**
     * Codes are kept in arrival order; the handler runs only when the main looper is idled.
     */
    private final List<Integer> codes = new ArrayList<Integer>();

    /** Registers as RtPreview does. */
    private EventRegistry listen() {
        // Because the handler is bound to the main looper, messages wait in its queue until a test
        // idles it.
        EventRegistry registry = new EventRegistry(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        });
        for (int id : new int[]{17, 36, 34, 33, 82, 35, 1, 74, 81, 99}) {
            registry.addEventListener(id);
        }
        registry.addCustomEventListener(20481);
        return registry;
    }

    private void awaitCode(int code) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 s. On timeout it returns without failing, and the
        // assertions that follow report the miss.
        for (int i = 0; i < 250 && !codes.contains(code); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private int count(String suffix) {
        int n = 0;
        // Only the card's top level is listed, and endsWith is case-sensitive, so ".JPG" does not
        // match "x.jpg".
        for (File file : card.getRoot().listFiles()) {
            n += file.getName().endsWith(suffix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void captureRaisesCaptureDone() throws Exception {
        CameraTestSession.open(card.getRoot());
        listen();

        // run() is called directly, so the capture runs on the test thread instead of a new one.
        new CaptureThread(null, null).run();
        awaitCode(4100);

        assertEquals(1, codes.size());
        assertEquals(4100, (int) codes.get(0));
        assertEquals(1, count(".JPG"));
    }

    @Test
    public void movieStartAndStopRaiseTheRecordingCodes() throws Exception {
        CameraTestSession.open(card.getRoot());
        EventRegistry registry = listen();

        assertTrue(CameraControl.getInstance().startMovie());
        awaitCode(4107);
        assertTrue(CameraControl.getInstance().stopMovie());
        awaitCode(4099);

        assertEquals("[4103, 4107, 4099]", codes.toString());
        assertEquals(1, count(".MOV"));
        // Once id 17 is removed, the second start and stop still deliver 4103 and 4107 but not
        // 4099.
        registry.removeEventListener(17);
        assertTrue(CameraControl.getInstance().startMovie());
        assertTrue(CameraControl.getInstance().stopMovie());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[4103, 4107, 4099, 4103, 4107]", codes.toString());
    }
}
