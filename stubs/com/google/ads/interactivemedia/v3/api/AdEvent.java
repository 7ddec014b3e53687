package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ad event, which no registry here serves: the event types the player
 * handles; only an AdsManager, which the stand-in never makes, sends them.
 */
public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED,
        CONTENT_PAUSE_REQUESTED,
        CONTENT_RESUME_REQUESTED,
        ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
