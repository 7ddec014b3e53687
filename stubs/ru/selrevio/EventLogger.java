// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the demo's
// event logger. It logs the player's states, playlist loads and errors with the time since
// startSession().
package ru.selrevio;

import android.os.SystemClock;

import trikita.log.Log;

public class EventLogger implements DemoPlayer.Listener, DemoPlayer.InfoListener,
        DemoPlayer.InternalErrorListener {
    private long sessionStartMs;

    public void startSession() {
        sessionStartMs = SystemClock.elapsedRealtime();
        Log.d("EventLogger", "start [0]");
    }

    public void endSession() {
        Log.d("EventLogger", "end [" + sessionTime() + "]");
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // The state is logged as its number, where the demo logger writes a one-letter name for
        // it.
        Log.d("EventLogger", "state [" + sessionTime() + ", " + playWhenReady + ", " + playbackState + "]");
    }

    @Override
    public void onError(Exception e) {
        Log.e("EventLogger", "playerFailed [" + sessionTime() + "]", e);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        Log.d("EventLogger", "videoSizeChanged [" + width + ", " + height + "]");
    }

    @Override
    public void onLoadCompleted(String uri, int length, long elapsedMs) {
        Log.d("EventLogger", "loadEnd [" + sessionTime() + ", " + uri + ", " + length + " chars, " + elapsedMs + " ms]");
    }

    @Override
    public void onRendererInitializationError(Exception e) {
        Log.e("EventLogger", "rendererInitError [" + sessionTime() + "]", e);
    }

    private String sessionTime() {
        return String.format(java.util.Locale.US, "%.2f", (SystemClock.elapsedRealtime() - sessionStartMs) / 1000f);
    }
}
