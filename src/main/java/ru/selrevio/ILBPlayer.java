package ru.selrevio;

import java.util.List;

/**
 * A player behind LBVideoPlayerView: LBExoPlayer, or LBDefaultPlayer where ExoPlayer can't run.
 */
public interface ILBPlayer {

    void setVideoURL(String url);

    void play();

    void pause();

    void stop();

    void destroy();

    int getCurrentPosition();

    /** In ms; zero or less while unknown (a live stream). */
    int getDuration();

    void seekTo(int time);

    void enableBackgroundAudio(boolean enable);

    /**
     * LBVideoPlayerView registers its single listener here once, right after creating the player.
     */
    void onStateChanged(StateChanged stateChanged);

    void toogleScaleRatio();

    boolean isRatio();

    boolean isNeedShowRatio();

    List<QualityModel> getQualityVideo();

    void setQualityVideo(int id);

    boolean haveQualityVideo();

    /**
     * LBVideoPlayerView shows its spinner on onLoad, hides it on onStart and onEnd, and counts
     * onEnd as the video being watched.
     */
    interface StateChanged {
        void onStart();

        void onLoad();

        void onEnd();
    }

    interface OnReviewComplite {
        void onReviewComplite();
    }

    /**
     * The id is what setQualityVideo takes back.
     */
    class QualityModel {
        public int id;
        public String name;

        public QualityModel(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
