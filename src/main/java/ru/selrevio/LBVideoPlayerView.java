/*
 * Hosts one ILBPlayer, picked once in the constructor by API level, and drives it from a
 * controller overlay whose clicks, seek-bar drags and player callbacks all end in showControls or
 * updateProgress. While playback runs, a one-second tick posted on the handler refreshes the
 * position, duration, seek bar and play/pause label, and the same refresh fires the one-time
 * watched callback. The started and paused flags keep a user pause, which survives onResume, apart
 * from an activity pause, which does not. destroy() ends the view: it removes every posted
 * callback, unregisters the call listener and destroys the player.
 */
package ru.selrevio;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.torrovia.russiatv1.R;

import java.util.ArrayList;

import ru.synovia.PlayerActivity;
import ru.synovia.utils.PhoneListener;
import ru.synovia.utils.Utils;

/**
 * The player screen: an ILBPlayer under a controller (title, back, share, play/pause, seek bar,
 * ratio and settings) that fades out a few seconds after it shows; a tap shows it again.
 * While a video is open its values stay in the prefs the start screens reopen it from.
 */
public class LBVideoPlayerView extends FrameLayout {
    // A video counts as watched once this share of a known duration has played, or at its end.
    private static final int WATCHED_PERCENT = 90;

    /**
     * Chosen once in createPlayer and never replaced, so every call below reaches the same
     * instance.
     */
    private final ILBPlayer player;
    private final View controller;
    /**
     * Loading indicator: onLoad shows it, and onStart and onEnd hide it.
     */
    private final View progress;
    private final TextView title;
    private final TextView position;
    private final TextView duration;
    private final SeekBar seekBar;
    private final Button playPause;
    private final View share;
    private final View ratio;
    /**
     * Bound to the looper of the thread that builds the view; in this class it only ever carries
     * the tick.
     */
    private final Handler handler = new Handler();
    /**
     * Null until setActivity. onStart checks for null, but showSettings reads it directly, so
     * setActivity has to come before the settings button is used.
     */
    private PlayerActivity activity;
    private OnClickListener backListener;
    private ILBPlayer.OnReviewComplite onReviewComplite;
    /**
     * Made on the first resume and kept afterwards, so later resumes don't register it with the
     * telephony service again.
     */
    private PhoneListener phoneListener;
    /**
     * Null until the first setVideoURL; once set, a further call is treated as a URL change on an
     * open player.
     */
    private String url;
    private String shareSubject;
    private String shareUrl;
    // play() was called (ads may still be loading before that), and the user or a call paused it.
    private boolean started;
    private boolean paused;
    /**
     * True while the user drags the seek bar, so the tick doesn't move the thumb under the finger.
     */
    private boolean seeking;
    /**
     * Latches once the watched callback fires, so the callback fires at most once per view.
     */
    private boolean reviewed;

    /**
     * Player callbacks, registered in the constructor right after the player is created.
     */
    private final ILBPlayer.StateChanged stateChanged = new ILBPlayer.StateChanged() {
        @Override
        public void onLoad() {
            progress.setVisibility(VISIBLE);
        }

        @Override
        public void onStart() {
            progress.setVisibility(GONE);
            showControls();
            if (activity != null) {
                activity.startMediaScope();
            }
        }

        @Override
        public void onEnd() {
            progress.setVisibility(GONE);
            // Reaching the end counts as watched even for a live stream, whose unknown duration
            // keeps updateProgress from ever detecting 90%.
            reviewComplete();
            updateProgress();
            LBAnimation.animFadeIn(controller);
        }
    };

    /**
     * Reposts itself every 1000 ms; resume removes any pending copy before posting, so only one
     * chain runs at a time.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The views are looked up first because createPlayer needs player_root from the inflated
     * layout, and the callbacks touch progress and controller.
     */
    public LBVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lb_video_player_view, this);
        controller = findViewById(R.id.controller);
        progress = findViewById(R.id.progress);
        title = (TextView) findViewById(R.id.player_title);
        position = (TextView) findViewById(R.id.position);
        duration = (TextView) findViewById(R.id.duration);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playPause = (Button) findViewById(R.id.play_pause);
        share = findViewById(R.id.share);
        ratio = findViewById(R.id.toogle_video_ratio);

        // A tap anywhere on the player brings the controller back.
        findViewById(R.id.main_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showControls();
            }
        });
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // playerOpen is cleared before the host's listener runs, so the start screens
                // won't reopen this video even if the host finishes the activity.
                closed();
                if (backListener != null) {
                    backListener.onClick(v);
                }
            }
        });
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored subject and link as plain text through the system chooser,
                // titled with lb_share.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
                intent.putExtra(Intent.EXTRA_TEXT, shareUrl);
                getContext().startActivity(Intent.createChooser(intent, getContext().getString(R.string.lb_share)));
            }
        });
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only userPause sets paused. After an activity pause the label still reads pause,
                // and a tap here pauses for real.
                if (paused) {
                    play();
                } else {
                    userPause();
                }
                showControls();
            }
        });
        ratio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                player.toogleScaleRatio();
                showControls();
            }
        });
        findViewById(R.id.settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettings();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags rewrite the position text, because the tick's own setProgress
                // already set it. Progress is in ms, so 125000 is passed on as 125 s.
                if (fromUser) {
                    position.setText(Utils.parseDurationToShort(progress / 1000));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the tick from moving the thumb and keeps the controller shown for the
                // whole drag.
                seeking = true;
                LBAnimation.animFadeIn(controller);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // The seek happens once, on release. The bar value is already in ms because
                // updateProgress sets max to the duration.
                seekTo(seekBar.getProgress());
                showControls();
            }
        });

        player = createPlayer();
        player.onStateChanged(stateChanged);
    }

    /**
     * From API 16 on, LBExoPlayer gets player_root. Below that, a VideoView with id videoView is
     * added full-size and centred to that root, and LBDefaultPlayer wraps the root.
     */
    private ILBPlayer createPlayer() {
        ViewGroup root = (ViewGroup) findViewById(R.id.player_root);
        // ExoPlayer decodes through MediaCodec, which API 16 brings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new LBExoPlayer(getContext(), root);
        }
        VideoView videoView = new VideoView(getContext());
        videoView.setId(R.id.videoView);
        root.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return new LBDefaultPlayer(root);
    }

    public void setActivity(PlayerActivity activity) {
        this.activity = activity;
    }

    public void setVideoURL(String url) {
        player.setVideoURL(url);
        // On every call, first or not, url_stream is stored and playerOpen is set to true; in this
        // class only closed() clears it.
        if (this.url != null) {
            // A new URL for an open player (a refreshed live stream): the old stream is released
            // and seekTo(0) prepares the new one from its start.
            player.enableBackgroundAudio(false);
            player.seekTo(0);
        }
        this.url = url;
        Utils.getSharedPreferencesEditor(getContext()).putString("url_stream", url).putBoolean("playerOpen", true).apply();
    }

    /**
     * Only brandId is written to the prefs, alongside the other values of the open video.
     */
    public void setVideo(int idForMediascope, String brandId) {
        Utils.getSharedPreferencesEditor(getContext()).putString("brandId", brandId).apply();
    }

    public void setTitle(String title) {
        this.title.setText(title);
        Utils.getSharedPreferencesEditor(getContext()).putString("title", title).apply();
    }

    public void setShare(String subject, String url) {
        shareSubject = subject;
        shareUrl = url;
        // TextUtils.isEmpty covers null as well, so a null or empty link hides the button; the
        // value is stored under share either way.
        share.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        Utils.getSharedPreferencesEditor(getContext()).putString("share", url).apply();
    }

    /**
     * started allows onResume to restart playback later, and clearing paused undoes a user or call
     * pause.
     */
    public void play() {
        started = true;
        paused = false;
        resume();
    }

    /**
     * Shared path of play and onResume: it starts the player, registers the call listener once and
     * restarts the one-second tick.
     */
    private void resume() {
        // The picture is back, so radio mode (background audio) is over.
        Utils.getSharedPreferencesEditor(getContext()).putBoolean("radio", false).apply();
        player.play();
        if (phoneListener == null) {
            phoneListener = new PhoneListener(getContext(), new PhoneListener.OnCallState() {
                @Override
                public void onCall() {
                    userPause();
                }
            });
            telephony().listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // Removing first keeps a single tick chain when resume runs repeatedly.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    /** Paused by the activity (lifecycle, ads): onResume goes on. */
    public void pause() {
        // Leaves paused false, so onResume resumes playback. The tick keeps running and the label
        // keeps showing pause.
        player.pause();
    }

    private void userPause() {
        // The immediate refresh switches the label to play without waiting for the next tick.
        paused = true;
        player.pause();
        updateProgress();
    }

    public void onResume() {
        // Nothing resumes before the first play(), or after a user or call pause.
        if (started && !paused) {
            resume();
        }
    }

    public void seekTo(int time) {
        player.seekTo(time);
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public int getDuration() {
        return player.getDuration();
    }

    public void onClickBackListener(OnClickListener listener) {
        backListener = listener;
    }

    public void setOnReviewComplite(ILBPlayer.OnReviewComplite onReviewComplite) {
        this.onReviewComplite = onReviewComplite;
    }

    /**
     * The ratio button is checked on every call because isNeedShowRatio can change with layout,
     * which onConfigurationChanged depends on.
     */
    public void showControls() {
        ratio.setVisibility(player.isNeedShowRatio() ? VISIBLE : GONE);
        updateProgress();
        LBAnimation.animFadeInAndOutWithDelay(controller);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (phoneListener != null) {
            telephony().listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
        player.destroy();
        // Ends with closed(), so a destroyed player isn't reopened from the start screens.
        closed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the new layout the surface knows whether the ratio button is needed.
        post(new Runnable() {
            @Override
            public void run() {
                showControls();
            }
        });
    }

    /**
     * Times are in ms. A total of zero or less (unknown, as for a live stream) blanks the duration
     * text and hides the seek bar with INVISIBLE, which keeps its space in the layout.
     */
    private void updateProgress() {
        int current = player.getCurrentPosition();
        int total = player.getDuration();
        position.setText(Utils.parseDurationToShort(current / 1000));
        duration.setText(total > 0 ? Utils.parseDurationToShort(total / 1000) : "");
        seekBar.setVisibility(total > 0 ? VISIBLE : INVISIBLE);
        if (total > 0) {
            seekBar.setMax(total);
            if (!seeking) {
                seekBar.setProgress(current);
            }
            // Computed in long so large ms values times 100 can't overflow int. For example, a
            // total of 3,600,000 ms needs a current of at least 3,240,000 ms (54 min).
            if ((long) current * 100 >= (long) total * WATCHED_PERCENT) {
                reviewComplete();
            }
        }
        playPause.setText(paused ? R.string.lb_play : R.string.lb_pause);
    }

    private void reviewComplete() {
        // reviewed latches only when a listener exists, so progress reached before
        // setOnReviewComplite can still fire the callback later.
        if (!reviewed && onReviewComplite != null) {
            reviewed = true;
            onReviewComplite.onReviewComplite();
        }
    }

    private void showSettings() {
        SettingsBottomSheetDialogFragment sheet = new SettingsBottomSheetDialogFragment();
        // A player without quality levels gets an empty list rather than null.
        sheet.setQuality(player.haveQualityVideo() ? player.getQualityVideo() : new ArrayList<ILBPlayer.QualityModel>());
        sheet.setSelectQualityListener(new SettingsBottomSheetDialogFragment.ClickQualityListener() {
            @Override
            public void onClick(int id) {
                player.setQualityVideo(id);
            }
        });
        sheet.setClickRadioListener(new SettingsBottomSheetDialogFragment.ClickRadioListener() {
            @Override
            public void onClick() {
                // Turns radio mode on and records it in the prefs; the next resume sets the flag
                // back to false.
                player.enableBackgroundAudio(true);
                Utils.getSharedPreferencesEditor(getContext()).putBoolean("radio", true).apply();
            }
        });
        sheet.show(activity.getSupportFragmentManager(), "settings");
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The user closed the player: the start screens don't reopen it. */
    private void closed() {
        Utils.getSharedPreferencesEditor(getContext()).putBoolean("playerOpen", false).apply();
    }
}
