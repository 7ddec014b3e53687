package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad error event, which no registry here serves: carries the AdError. */
public class AdErrorEvent {
    private final AdError error;

    AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
