package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads-loaded event, which no registry here serves; the stand-in loader never
 * loads an ad, so nothing makes one.
 */
public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
