// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the private ID3 frame.
package com.google.android.exoplayer.metadata.id3;

public final class PrivFrame extends Id3Frame {
    public final String owner;

    public PrivFrame(String owner) {
        super("PRIV");
        this.owner = owner;
    }
}
