package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad error, which no registry here serves: says why no ad came. */
public class AdError extends Exception {
    AdError(String message) {
        super(message);
    }
}
