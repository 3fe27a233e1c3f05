/*
 * Starts each start-up screen under Robolectric and follows the intents it fires. The logo screen
 * routes to the guide or to the hub depending on a stored flag, and the guide's last page leads to
 * the hub. The hub opens the guide, media and web screens, asks for storage permission and
 * connects to the camera. Helpers poll the main looper with real sleeps and pass over started
 * intents that name no component, such as the permission request, so only screen launches are
 * compared.
 */
package com.rentavo.moment.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rentavo.moment.R;
import com.rentavo.moment.camera.control.CameraSettings;
import com.rentavo.moment.camera.global.App.GlobalInfo;
import com.rentavo.moment.util.PrefsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * The start-up screens from their intents: logo, guide, the hub (SplashActivity) and the web page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper until the screen starts another of the app's screens; its intent. */
    private static Intent awaitNext(Activity screen) throws Exception {
        // Waits at most ten seconds of real time, advancing the main looper 50 ms per round and
        // sleeping as long, because the next screen may be started by posted or background work.
        long end = System.currentTimeMillis() + 10000;
        Intent next;
        while ((next = nextScreen(screen)) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no screen started by " + screen);
            }
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        return next;
    }

    /** The next started intent that opens one of the app's screens (not the permission dialog). */
    private static Intent nextScreen(Activity screen) {
        Intent next;
        // Each call consumes intents: ones with a null component are skipped, and null is returned
        // when no intent naming a screen is left.
        while ((next = shadowOf(screen).getNextStartedActivity()) != null && next.getComponent() == null) {
        }
        return next;
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void logoOpensTheGuideOnFirstRunAndTheHubLater() throws Exception {
        SimTooLogoActivity logo = Robolectric.buildActivity(SimTooLogoActivity.class).setup().get();
        // With no hasguid flag stored, the logo opens the guide, marks it as coming from the logo
        // and finishes itself.
        Intent next = awaitNext(logo);
        assertEquals(GuidActivity.class.getName(), target(next));
        assertTrue(next.getBooleanExtra("isfromlogoactivity", false));
        assertTrue(logo.isFinishing());

        // The flag is set directly within the same test, so the second logo instance goes straight
        // to the hub.
        PrefsStore.saveBoolean(logo, "hasguid", true);
        logo = Robolectric.buildActivity(SimTooLogoActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), target(awaitNext(logo)));
    }

    @Test
    public void guidePagesMoveTheDotAndTheLastPageLeadsHome() {
        Intent intent = new Intent().putExtra("isfromlogoactivity", true);
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_viewpager);
        View ok = guide.findViewById(R.id.btn_guid_ok);
        View home = guide.findViewById(R.id.ib_guidhome);
        assertEquals(10, pager.getAdapter().getCount());

        // Jumping without smooth scroll and then idling lets the page-change handling place the
        // focus dot.
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.ll_guid_container);
        // The dot's left margin is the page index times the spacing of the indicator dots: dots 20
        // px apart would give 60 for page 3. Because the spacing is measured from the layout, it
        // is first checked to be positive.
        int spacing = dots.getChildAt(1).getLeft() - dots.getChildAt(0).getLeft();
        View focus = guide.findViewById(R.id.iv_guid_focus_point);
        assertTrue(spacing > 0);
        assertEquals(3 * spacing, ((RelativeLayout.LayoutParams) focus.getLayoutParams()).leftMargin);
        assertEquals(View.GONE, ok.getVisibility());

        // Only on the last page, index 9 of 10, does the OK button appear; home stays hidden until
        // OK is pressed.
        pager.setCurrentItem(9, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.GONE, home.getVisibility());
        ok.performClick();
        assertEquals(View.VISIBLE, home.getVisibility());
        // Home opens the hub, finishes the guide and stores hasguid, so later logo starts skip the
        // guide.
        home.performClick();
        assertEquals(SplashActivity.class.getName(), target(shadowOf(guide).getNextStartedActivity()));
        assertTrue(guide.isFinishing());
        assertTrue(PrefsStore.loadBoolean(guide, "hasguid", false));
    }

    @Test
    public void hubOpensGuideMediaAndWebAndTheWebScreenLoadsItsPage() {
        SplashActivity hub = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The guide, media and web buttons are pressed in turn and their intents are popped in the
        // same order. Opened from the hub, the guide gets no logo flag.
        hub.findViewById(R.id.user).performClick();
        Intent guide = nextScreen(hub);
        assertEquals(GuidActivity.class.getName(), target(guide));
        assertFalse(guide.getBooleanExtra("isfromlogoactivity", false));
        hub.findViewById(R.id.mediaMode).performClick();
        assertEquals(MediaActivity.class.getName(), target(nextScreen(hub)));
        hub.findViewById(R.id.ib_web).performClick();
        Intent web = nextScreen(hub);
        assertEquals(WebActivity.class.getName(), target(web));

        // The web screen is built from the hub's own intent. A dialog shows while the page loads,
        // until the page-finished callback, invoked here by hand, dismisses it.
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        WebView view = (WebView) page.findViewById(R.id.webview);
        assertEquals("https://uas.caac.gov.cn", shadowOf(view).getLastLoadedUrl());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(view).getWebViewClient().onPageFinished(view, "https://uas.caac.gov.cn");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storagePermissionIsAskedOnceAndADenialIsToasted() {
        SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The first hub asks for both storage permissions in one request; the denial is fed back
        // through onRequestPermissionsResult with that request's code.
        String[] asked = shadowOf(first).getLastRequestedPermission().requestedPermissions;
        assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked);
        first.onRequestPermissionsResult(shadowOf(first).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("No CAMERA or AudioRecord permission", ShadowToast.getTextOfLatestToast());

        // A second hub in the same test asks for nothing, so the request happens only once.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }

    @Test
    public void connectOpensTheCameraSetsItsClockAndOpensTheMainScreen() throws Exception {
        // The camera card folder is taken from this system property, which is set before the hub
        // is built.
        System.setProperty("camera.folder", tmp.newFolder("card").getPath());
        SplashActivity hub = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        hub.findViewById(R.id.connect).performClick();

        assertEquals(MainActivity.class.getName(), target(awaitNext(hub)));
        assertTrue(GlobalInfo.getInstance().getCurrentCamera().isReady());
        // The string under 0x5011 must be today's date as eight digits, then T, six digits and .0;
        // today is computed before the click.
        String clock = CameraSettings.getInstance().getStringFor(0x5011);
        assertTrue(clock, clock.matches(today + "T\\d{6}\\.0"));
        // Once connected, the latest dialog is no longer showing and the connect button is
        // clickable again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hub.findViewById(R.id.connect).isClickable());
    }

    @Test
    public void connectWithoutTheCameraSaysItFailed() throws Exception {
        // a card folder that cannot be made: the camera does not answer
        System.setProperty("camera.folder", tmp.newFile("not-a-folder").getPath() + "/card");
        SplashActivity hub = Robolectric.buildActivity(SplashActivity.class).setup().get();
        hub.findViewById(R.id.connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits up to ten seconds, without failing on timeout, until connect is clickable again,
        // which marks the end of the attempt before the toast is checked.
        long end = System.currentTimeMillis() + 10000;
        while (!hub.findViewById(R.id.connect).isClickable() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertEquals(hub.getString(R.string.Connection_failed), ShadowToast.getTextOfLatestToast());
        // No screen may have been started, MainActivity included.
        assertNull(nextScreen(hub));
    }
}
