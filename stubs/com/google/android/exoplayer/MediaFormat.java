// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the description of one
// track that the stand-in player offers.
package com.google.android.exoplayer;

public class MediaFormat {
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final boolean adaptive;
    public final int bitrate;
    public final int width;
    public final int height;
    /**
     * Fixed here; ExoPlayer takes them from the track.
     */
    public final int channelCount = NO_VALUE;
    public final int sampleRate = NO_VALUE;
    public final String language = null;

    public MediaFormat(String mimeType, boolean adaptive, int bitrate, int width, int height) {
        this.mimeType = mimeType;
        this.adaptive = adaptive;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "MediaFormat(" + mimeType + (adaptive ? ", adaptive" : "") + ", " + bitrate + ", "
                + width + "x" + height + ")";
    }
}
