// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the player states
// that ru.selrevio.DemoPlayer reports.
package com.google.android.exoplayer;

public interface ExoPlayer {
    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    long UNKNOWN_TIME = -1;
}
