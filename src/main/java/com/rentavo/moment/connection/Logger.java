package com.rentavo.moment.connection;

/**
 * Logging sink with a tagged verbose level and a tagged error level.
 */
public interface Logger {

    public abstract void verbose(String TAG, String message);
    public abstract void error(String TAG, String message);
}
