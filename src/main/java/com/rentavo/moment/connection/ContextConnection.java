/*
 * Base MavLinkConnection for subclasses that hold an Android Context. It fixes logging to the
 * shared AndroidLogger singleton, and being final, subclasses cannot override that.
 */
package com.rentavo.moment.connection;

import android.content.Context;

public abstract class ContextConnection extends MavLinkConnection {

    private static final String TAG = ContextConnection.class.getSimpleName();

    protected final Context context;

    public ContextConnection(Context context) {
        this.context = context;
    }

    @Override
    protected final Logger createLogger() {
        return AndroidLogger.getInstance();
    }
}
