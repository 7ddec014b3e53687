package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ads SDK settings, which no registry here serves: keeps the ad language. */
public class ImaSdkSettings {
    private String language;

    public void setLanguage(String language) {
        this.language = language;
    }
}
