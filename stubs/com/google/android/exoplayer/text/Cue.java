// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: one subtitle cue (the
// stand-in player has no text tracks, so it reports none).
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
