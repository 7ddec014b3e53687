// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: an ID3 frame of timed
// metadata (the stand-in player reads no media, so it reports none).
package com.google.android.exoplayer.metadata.id3;

public abstract class Id3Frame {
    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
