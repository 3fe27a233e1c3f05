package com.rentavo.moment.camera.global.state;

import com.icatch.wificam.a.k;

/**
 * Owns the SDK session of one camera connection. The camera stand-in answers in-process, so no
 * address is held here.
 */
public class GlobalState {
    private k session;

    /**
     * Opens the session, once: true when it is open.
     */
    public boolean prepareSession() {
        if (session == null) {
            k newSession = new k();
            if (!newSession.a()) {
                return false;
            }
            session = newSession;
        }
        return true;
    }

    /**
     * True when the session is open and the camera answers.
     */
    public boolean checkConnection() {
        return session != null && session.b();
    }

    public boolean isConnected() {
        return prepareSession();
    }

    public boolean isOnline() {
        return checkConnection();
    }

    public boolean isAvailable() {
        return checkConnection();
    }

    public void destroySession() {
        if (session != null) {
            session.j();
            session = null;
        }
    }

    /**
     * Null until the session is open.
     */
    public k getSdk() {
        return session;
    }
}
