/*
 * Plays a video URL through the VideoView found under the given root view, and reports the start
 * of playback to a StateChanged listener. The constructor registers a prepared listener. Once the
 * media is prepared, it polls the playback position every 200 ms and calls onStart when the
 * position has changed while the video is playing. Playback and position methods forward to the
 * VideoView. The ratio and quality methods return fixed values: false, and null for the quality
 * list.
 */
package ru.selrevio;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.VideoView;

import com.torrovia.russiatv1.R;

import java.util.List;

import trikita.log.Log;

public class LBDefaultPlayer implements ILBPlayer {
    private MediaPlayer mMediaPlayer;
    private VideoView videoView;
    private View root;
    private String urlVideo;
    private StateChanged stateChanged;
    private boolean isRatio = false;
    private Runnable videoSize;

    public LBDefaultPlayer(View view) {
        this.root = view;
        videoView = (VideoView) root.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            private Runnable videoPositionThread;

            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.d("onPrepared");
                // Keeps the MediaPlayer that VideoView hands over once preparation completes.
                mMediaPlayer = mp;
                changeSize();
                // The Handler binds to the looper of the thread running onPrepared, so every poll
                // runs on that thread.
                final Handler handler = new Handler();
                // Polls the playback position until it moves, then reports the start
                videoPositionThread = new Runnable() {
                    // Last position seen; it starts at 0.
                    private long videoPosition;

                    @Override
                    public void run() {
                        // If the VideoView calls throw IllegalArgumentException, the catch
                        // swallows it and nothing is reposted, so polling ends.
                        try {
                            long currentPosition = videoView.getCurrentPosition();
                            // Example: the first tick reads 0 against the initial 0, so it stores
                            // 0 and reposts. A later tick reads 400 while playing, so onStart
                            // fires once and no further poll is posted.
                            if (videoPosition != currentPosition && videoView.isPlaying()) {
                                // With no listener set, polling ends here without reporting, and
                                // nothing restarts it.
                                if (stateChanged == null) {
                                    return;
                                }
                                stateChanged.onStart();
                            } else {
                                videoPosition = currentPosition;
                                handler.postDelayed(videoPositionThread, 200);
                            }
                        } catch (IllegalArgumentException ignored) {

                        }
                    }
                };
                // A delay of 0 queues the first check on the handler instead of running it inline.
                handler.postDelayed(videoPositionThread, 0);
            }
        });

    }

    @Override
    public boolean isRatio() {
        return false;
    }

    @Override
    public boolean isNeedShowRatio() {
        return false;
    }


    @Override
    public void toogleScaleRatio() {

    }

    @Override
    public void setVideoURL(String url) {
        this.urlVideo = url;
        if (url == null) {
            new NullPointerException();
        }
        videoView.setVideoURI(Uri.parse(url));
    }

    @Override
    public void play() {
        // Without a URL set through setVideoURL, play returns without starting.
        if (urlVideo == null) {
            new NullPointerException();
            return;
        }
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public void destroy() {
        videoView.stopPlayback();
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        // A reported 0 is returned as -1; every other value passes through unchanged.
        if (videoView.getDuration() == 0) {
            return -1;
        } else {
            return videoView.getDuration();
        }
    }

    @Override
    public void seekTo(int time) {
        videoView.seekTo(time);
    }

    @Override
    public void enableBackgroundAudio(boolean allow) {
    }

    /**
     * The start poll reads this field, so the listener has to be set before the media is prepared
     * for it to receive onStart.
     */
    @Override
    public void onStateChanged(StateChanged stateChanged) {
        this.stateChanged = stateChanged;
    }

    @Override
    public List<QualityModel> getQualityVideo() {
        return null;
    }

    @Override
    public void setQualityVideo(int index) {

    }

    @Override
    public boolean haveQualityVideo() {
        return false;
    }

    private void changeSize() {
    }
}
