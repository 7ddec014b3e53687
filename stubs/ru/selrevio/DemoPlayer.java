// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the demo's
// player wrapper. It offers the video tracks its RendererBuilder reads from the stream's playlists,
// reports PREPARING, BUFFERING, READY and ENDED, and keeps a position clock that runs while
// playWhenReady and READY.
package ru.selrevio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.text.Cue;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoPlayer {

    public static final int TYPE_VIDEO = 0;

    public interface RendererBuilder {
        /** Reads the stream's tracks; answers on the main looper with onRenderers or onRenderersError. */
        void buildRenderers(DemoPlayer player);

        /** Reads one track's media playlist; answers with onTrackLoaded or onRenderersError. */
        void loadTrack(DemoPlayer player, String uri);

        /** Drops the answers of the requests still running. */
        void cancel();
    }

    public interface Listener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface CaptionListener {
        void onCues(List<Cue> cues);
    }

    public interface Id3MetadataListener {
        void onId3Metadata(List<Id3Frame> id3Frames);
    }

    public interface InfoListener {
        void onLoadCompleted(String uri, int length, long elapsedMs);
    }

    public interface InternalErrorListener {
        void onRendererInitializationError(Exception e);
    }

    private final RendererBuilder rendererBuilder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private InfoListener infoListener;
    private InternalErrorListener internalErrorListener;

    private List<MediaFormat> videoTracks = Collections.emptyList();
    private List<String> trackUris = Collections.emptyList();
    private final int[] selectedTracks = new int[3];
    private int state = ExoPlayer.STATE_IDLE;
    private boolean playWhenReady;
    private boolean backgrounded;
    private int reportedState = ExoPlayer.STATE_IDLE;
    private boolean reportedPlayWhenReady;

    private long durationMs = ExoPlayer.UNKNOWN_TIME;
    // Position at clockStartMs; the clock is stopped while clockStartMs is -1.
    private long positionMs;
    private long clockStartMs = -1;

    private final Runnable endCheck = new Runnable() {
        @Override
        public void run() {
            if (getCurrentPosition() >= durationMs) {
                setState(ExoPlayer.STATE_ENDED);
            } else {
                updateClock();
            }
        }
    };

    public DemoPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(InfoListener listener) {
        infoListener = listener;
    }

    public void setInternalErrorListener(InternalErrorListener listener) {
        internalErrorListener = listener;
    }

    /** The stand-in reads no text tracks, so no cues come. */
    public void setCaptionListener(CaptionListener listener) {
    }

    /** The stand-in reads no media, so no ID3 metadata comes. */
    public void setMetadataListener(Id3MetadataListener listener) {
    }

    /** Nothing is rendered. */
    public void setSurface(Surface surface) {
    }

    /**
     * Empty here, whereas the ExoPlayer demo player clears the video renderer's surface and blocks
     * until that is done.
     */
    public void blockingClearSurface() {
    }

    /** Back from the background, the video track reports its size again. */
    public void setBackgrounded(boolean backgrounded) {
        // Unlike the demo player, which disables the video track while backgrounded and selects it
        // again on return, this only holds back the size report and then repeats it.
        boolean videoBack = this.backgrounded && !backgrounded;
        this.backgrounded = backgrounded;
        if (videoBack && state == ExoPlayer.STATE_READY) {
            reportVideoSize();
        }
    }

    public boolean getBackgrounded() {
        return backgrounded;
    }

    public void prepare() {
        rendererBuilder.cancel();
        videoTracks = Collections.emptyList();
        durationMs = ExoPlayer.UNKNOWN_TIME;
        setState(ExoPlayer.STATE_PREPARING);
        rendererBuilder.buildRenderers(this);
    }

    void onRenderers(List<MediaFormat> formats, List<String> uris) {
        videoTracks = formats;
        trackUris = uris;
        if (selectedTracks[TYPE_VIDEO] >= formats.size()) {
            selectedTracks[TYPE_VIDEO] = 0;
        }
        loadSelectedTrack();
    }

    void onTrackLoaded(String uri, long durationMs) {
        // An answer for a track that is no longer selected is dropped.
        if (state != ExoPlayer.STATE_BUFFERING || !uri.equals(trackUris.get(selectedTracks[TYPE_VIDEO]))) {
            return;
        }
        this.durationMs = durationMs;
        setState(ExoPlayer.STATE_READY);
        if (!backgrounded) {
            reportVideoSize();
        }
    }

    private void reportVideoSize() {
        MediaFormat format = videoTracks.get(selectedTracks[TYPE_VIDEO]);
        if (format.width > 0 && format.height > 0) {
            for (Listener listener : listeners) {
                listener.onVideoSizeChanged(format.width, format.height, 0, 1f);
            }
        }
    }

    void onRenderersError(Exception e) {
        if (internalErrorListener != null) {
            internalErrorListener.onRendererInitializationError(e);
        }
        for (Listener listener : listeners) {
            listener.onError(e);
        }
        setState(ExoPlayer.STATE_IDLE);
    }

    void onLoadCompleted(String uri, int length, long elapsedMs) {
        if (infoListener != null) {
            infoListener.onLoadCompleted(uri, length, elapsedMs);
        }
    }

    public int getTrackCount(int type) {
        // Only video tracks exist here, so any other type gives 0, whereas the demo player also
        // reports audio, text and metadata tracks.
        return type == TYPE_VIDEO ? videoTracks.size() : 0;
    }

    public MediaFormat getTrackFormat(int type, int index) {
        if (type != TYPE_VIDEO) {
            throw new IndexOutOfBoundsException("no tracks of type " + type);
        }
        return videoTracks.get(index);
    }

    /** Selecting another video track reads its playlist: BUFFERING, then READY at the same position. */
    public void setSelectedTrack(int type, int index) {
        if (selectedTracks[type] == index) {
            return;
        }
        selectedTracks[type] = index;
        if (type == TYPE_VIDEO && !videoTracks.isEmpty() && state != ExoPlayer.STATE_IDLE) {
            loadSelectedTrack();
        }
    }

    private void loadSelectedTrack() {
        setState(ExoPlayer.STATE_BUFFERING);
        rendererBuilder.loadTrack(this, trackUris.get(selectedTracks[TYPE_VIDEO]));
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        setState(state);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        this.positionMs = Math.max(0, positionMs);
        if (clockStartMs >= 0) {
            clockStartMs = SystemClock.elapsedRealtime();
        }
        // A seek back from the end plays on.
        setState(state == ExoPlayer.STATE_ENDED ? ExoPlayer.STATE_READY : state);
    }

    public long getCurrentPosition() {
        // The position comes from the wall clock while playing, as nothing is decoded; the real
        // player reports the renderers' playback position.
        long position = positionMs + (clockStartMs < 0 ? 0 : SystemClock.elapsedRealtime() - clockStartMs);
        return durationMs == ExoPlayer.UNKNOWN_TIME ? position : Math.min(position, durationMs);
    }

    public long getDuration() {
        return durationMs;
    }

    public void release() {
        rendererBuilder.cancel();
        state = ExoPlayer.STATE_IDLE;
        updateClock();
        listeners.clear();
    }

    private void setState(int state) {
        this.state = state;
        updateClock();
        if (state != reportedState || playWhenReady != reportedPlayWhenReady) {
            reportedState = state;
            reportedPlayWhenReady = playWhenReady;
            for (Listener listener : listeners) {
                listener.onStateChanged(playWhenReady, state);
            }
        }
    }

    private void updateClock() {
        boolean run = playWhenReady && state == ExoPlayer.STATE_READY;
        long now = SystemClock.elapsedRealtime();
        if (clockStartMs >= 0) {
            positionMs = getCurrentPosition();
        }
        clockStartMs = run ? now : -1;
        handler.removeCallbacks(endCheck);
        if (run && durationMs != ExoPlayer.UNKNOWN_TIME) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - positionMs));
        }
    }
}
