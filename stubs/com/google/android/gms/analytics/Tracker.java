package com.google.android.gms.analytics;

import java.util.Map;

import trikita.log.Log;

/**
 * Stand-in for the Google Analytics tracker, which no registry here serves: there is no
 * collection server, so each hit is logged. send() may be called from any thread.
 */
public class Tracker {
    private final String trackingId;
    volatile boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void send(Map<String, String> hit) {
        Log.d("analytics hit", trackingId, hit);
    }
}
