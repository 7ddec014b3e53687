package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA content progress provider, which no registry here serves: the app reports
 * where its content is, so ad breaks could be timed.
 */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
