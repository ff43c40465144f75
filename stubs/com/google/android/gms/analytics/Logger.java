package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics logger: the stand-in logs every hit whatever the level.
 */
public class Logger {

    public void setLogLevel(int level) {
    }
}
