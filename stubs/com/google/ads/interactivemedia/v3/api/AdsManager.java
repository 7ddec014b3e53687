package com.google.ads.interactivemedia.v3.api;

/**
 * Stand-in for the IMA ads manager, which no registry here serves; the stand-in loader never
 * loads an ad, so nothing makes one.
 */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void pause();

    void resume();

    void destroy();
}
