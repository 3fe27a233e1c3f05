package com.rentavo.moment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import drone.DroneStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app as its users start it, under Robolectric. The runner
 * starts the drone stand-in on loopback and points the drone host setting at it before the
 * application is made, and names the camera stand-in's folder; the run starts the manifest's
 * launcher activity, lets the main looper run the app's own timed hand-offs (following each
 * screen the app opens), prints which screen is showing and saves a PNG of it.
 * Not a test: run it with  mvn -B -q test -Dtest=StartApp
 */
@RunWith(StartApp.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
            System.setProperty("drone.host", "127.0.0.1");
            File card = new File(System.getProperty("camera.folder", "target/camera-card"));
            card.mkdirs();
            System.setProperty("camera.folder", card.getAbsolutePath());
            try {
                new DroneStandIn().start();
            } catch (Exception e) {
                throw new InitializationError(e);
            }
            System.out.println("drone stand-in on 127.0.0.1:8888/8080, drone.host=127.0.0.1, camera.folder=" + card.getAbsolutePath());
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = start(launch);
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        // follow the hand-offs until no new screen has come for 4 s
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 4000) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                screen = start(next);
                quietSince = System.currentTimeMillis();
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen showing: " + screen.getClass().getName());
        System.out.println("Saved " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("App opens " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
