package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Google Analytics SDK (play-services-analytics), which no registry here serves:
 * makes the trackers, and on an activity start sends a screen hit through each tracker that
 * tracks activities automatically. Hits are only logged.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(trackingId);
        trackers.add(tracker);
        return tracker;
    }

    public void reportActivityStart(Activity activity) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("type", "screenview");
        hit.put("screen", activity.getClass().getName());
        for (Tracker tracker : trackers) {
            if (tracker.autoActivityTracking) {
                tracker.send(hit);
            }
        }
    }
}
