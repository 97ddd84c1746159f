// Stand-in for the Google Play services class Logger (records nothing).
package com.google.android.gms.analytics;

public final class Logger {

    Logger() {
    }

    public void setLogLevel(int level) {
    }
}
