/*
 * Starts a LicenceServer on its default port once for the class. It checks that application
 * start-up asked that server at least once and that the SDK's auth state stayed at NONE. A direct
 * AuthInfoFetcher call must then answer 403, both as the map key and as the RetCode in the data.
 */
package com.rentavo.moment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ksyun.media.shortvideo.utils.AuthInfoManager;
import com.ksyun.media.shortvideo.utils.LicenceServer;
import com.rentavo.moment.flycontrol.AuthInfoFetcher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * App start asks the licence server (its stand-in, which refuses) for the video SDK's auth pair.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {
    private static LicenceServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new LicenceServer(LicenceServer.DEFAULT_PORT);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void refusedLicenceLeavesTheSdkCheckUnpassed() {
        // The application has started and asked.
        assertTrue(server.getRequests() >= 1);
        assertEquals(AuthInfoManager.AUTH_STATE_NONE, AuthInfoManager.getInstance().getAuthState());

        // fetch() returns a map from status code to response data; only its first entry is read.
        Map<Integer, Map<String, Object>> answer = new AuthInfoFetcher().fetch();
        Map<String, Object> data = answer.values().iterator().next();
        assertEquals(403, (int) answer.keySet().iterator().next());
        assertEquals(403, data.get("RetCode"));
    }
}
