/*
 * Wraps an ExoPlayer-based DemoPlayer behind ILBPlayer to play an HLS stream into a SurfaceView
 * found in the given root view. Callers set a URL and call play, which lazily creates and prepares
 * the player through preparePlayer; that method also wires the caption, metadata, state and
 * logging listeners. Pause and stop never release the player: they either stop playWhenReady or
 * mark it backgrounded. Player state callbacks drive the StateChanged listener, rebuild the sorted
 * list of video qualities, and enlarge the video frame on the first ready state. playerPosition,
 * playerNeedsPrepare and newQualityVideoId carry state across player release and re-creation, and
 * destroy unregisters the audio receiver.
 */
package ru.selrevio;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.exoplayer.AspectRatioFrameLayout;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.audio.AudioCapabilitiesReceiver;
import com.google.android.exoplayer.metadata.id3.GeobFrame;
import com.google.android.exoplayer.metadata.id3.Id3Frame;
import com.google.android.exoplayer.metadata.id3.PrivFrame;
import com.google.android.exoplayer.metadata.id3.TxxxFrame;
import com.google.android.exoplayer.text.Cue;
import com.google.android.exoplayer.util.MimeTypes;
import com.google.android.exoplayer.util.Util;
import com.torrovia.russiatv1.R;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.List;

import ru.synovia.utils.Utils;

import trikita.log.Log;

public class LBExoPlayer implements
        ILBPlayer,
        SurfaceHolder.Callback,
        DemoPlayer.Listener,
        DemoPlayer.CaptionListener, DemoPlayer.Id3MetadataListener,
        AudioCapabilitiesReceiver.Listener{

    /**
     * Label given to the adaptive track; weight() ranks it 0, so sortQuality puts it first.
     */
    public static final String AUTO_QUALITY = "Автоматически";

    private EventLogger eventLogger;
    private StateChanged stateChanged;

    private DemoPlayer player;
    /**
     * Set by surfaceChanged and read by isNeedShowRatio.
     */
    private boolean needShowRatio;
    private View root;
    private final Context mContext;
    private final View shutterView;
    private final AspectRatioFrameLayout videoFrame;
    private final SurfaceView surfaceView;
    private final View toogle_video_ratio;
    /**
     * True while the frame is enlarged by bigRation or onFullscrin; isRatio() reports the opposite
     * value.
     */
    private boolean isRatio =false;
    private final TextView subtitle;
    private final TextView debugTextView;
    private final TextView playerStateTextView;

    /**
     * Position in ms, captured by releasePlayer and seekTo and applied to the next player that
     * preparePlayer creates.
     */
    private long playerPosition;
    private boolean enableBackgroundAudio;

    // For using cookies with HttpUrlConnection.
    private static final CookieManager defaultCookieManager;
    static {
        // Shared by all instances; the constructor installs it as the process-wide default only if
        // another handler is set.
        defaultCookieManager = new CookieManager();
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private AudioCapabilitiesReceiver audioCapabilitiesReceiver;

    private String urlVideo;
    private List<QualityModel> qualityVideo = new ArrayList<>();
    /**
     * -1 means no pending choice; setQualityVideo stores an id here when no player exists, and
     * preparePlayer applies it to the new player and resets it.
     */
    private int newQualityVideoId = -1;
    /**
     * Set when a player is created or fails, so the next preparePlayer call runs prepare() again.
     */
    private boolean playerNeedsPrepare;

    public LBExoPlayer(Context context, View root) {
        this.root = root;
        this.mContext =context;
        shutterView = root.findViewById(R.id.shutter);
        videoFrame = (AspectRatioFrameLayout) root.findViewById(R.id.video_frame);
        surfaceView = (SurfaceView) root.findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(this);
        // Looked up in the parent of root, so root must already be attached to a parent at
        // construction; the button must be an ImageButton for toogleVideoBtnBackground.
        toogle_video_ratio=((View) root.getParent()).findViewById(R.id.toogle_video_ratio);
        subtitle=(TextView) root.findViewById(R.id.subtitle);
        debugTextView = (TextView) root.findViewById(R.id.debug_text_view);

        playerStateTextView = (TextView) root.findViewById(R.id.player_state_view);
        if (CookieHandler.getDefault() != defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager);
        }
        // Registered here and unregistered only in destroy, so each instance must be destroyed to
        // stop receiving capability changes.
        audioCapabilitiesReceiver = new AudioCapabilitiesReceiver(mContext, this);
        audioCapabilitiesReceiver.register();
    }

    @Override
    public void setVideoURL(String url) {
        this.urlVideo = url;
    }

    @Override
    public void play(){
        // Without a URL, play returns without creating or resuming a player.
        if (urlVideo==null){
            new NullPointerException();
            return;
        }
        // Cleared so that a later pause or stop stops playback instead of backgrounding it.
        enableBackgroundAudio=false;
        Log.d("pexo exo play", urlVideo);

        // After an error the existing player is prepared again.
        if (player==null || playerNeedsPrepare) {
            preparePlayer(true);
        }else{
            // Resuming an existing, prepared player only needs playWhenReady and foreground mode.
            player.setPlayWhenReady(true);
            player.setBackgrounded(false);
        }
    }

    @Override
    public void pause() {
        Log.d("pexo exo pause");
        onHidden();
    }

    @Override
    public void stop() {
        Log.d("player stop");
        onHidden();
    }


    @Override
    public void destroy() {
        audioCapabilitiesReceiver.unregister();
        releasePlayer();
    }


    /**
     * Shared by pause and stop; a null player makes this a no-op either way.
     */
    private void onHidden() {
        if (!enableBackgroundAudio) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // 0 and -1 are the sentinels when no player exists; long ms values are cast to int.
        if (player==null) return 0;
        return (int) player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (player==null) return -1;
        return (int) player.getDuration();
    }

    /**
     * With no player, the position is stored and a paused player is created, because preparePlayer
     * seeks each new player to playerPosition.
     */
    @Override
    public void seekTo(int time) {
        if (player!=null) {
            playerPosition=time;
            player.seekTo(playerPosition);
        }
        else{
            playerPosition=time;
            preparePlayer(false);
        }
    }

    @Override
    public void onStateChanged(StateChanged stateChanged) {
        this.stateChanged = stateChanged;
    }

    // AudioCapabilitiesReceiver.Listener methods

    @Override
    public void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities) {
        // Rebuilds the player so the new capabilities are used, keeping playWhenReady and
        // backgrounded; releasePlayer saves the position, so playback resumes there.
        if (player == null) {
            return;
        }
        boolean backgrounded = player.getBackgrounded();
        boolean playWhenReady = player.getPlayWhenReady();
        releasePlayer();
        preparePlayer(playWhenReady);
        player.setBackgrounded(backgrounded);
    }

    // Internal methods

    private DemoPlayer.RendererBuilder getRendererBuilder() {
        String userAgent = Util.getUserAgent(mContext, "ExoPlayerDemo");

        // Every player uses the HLS builder with the current urlVideo, so the URL must be set
        // before the player is created.
        return new HlsRendererBuilder(mContext, userAgent, urlVideo);
    }

    /**
     * Creates and wires a player on first use, prepares it when flagged, then on every call
     * attaches the surface and applies playWhenReady.
     */
    private void preparePlayer(boolean playWhenReady) {
        Log.d("pexo exo preparePlayer");
        if (player == null) {
            player = new DemoPlayer(getRendererBuilder());
            // Subtitles follow the show_subtitle preference; with it off the view is hidden. The
            // cues are applied in order, so the last cue decides the text and visibility, and an
            // empty list hides the view but keeps the old text.
            player.setCaptionListener(new DemoPlayer.CaptionListener(){
                @Override
                public void onCues(List<com.google.android.exoplayer.text.Cue> list) {
                    Log.d("cues size", list.size(), Utils.getSharedPreferences(mContext).getBoolean("show_subtitle", false));
                    if (!Utils.getSharedPreferences(mContext).getBoolean("show_subtitle", false)) {
                        subtitle.setVisibility(View.GONE);
                        return;
                    }
                    if (list.size()==0) {
                        subtitle.setVisibility(View.GONE);
                    } else {
                        subtitle.setVisibility(View.VISIBLE);
                    }
                    for (com.google.android.exoplayer.text.Cue cue: list){
                        try {
                            // A cue with null text throws here and the empty catch skips it.
                            if (cue.text.length() == 0) {
                                subtitle.setVisibility(View.GONE);
                            } else {
                                subtitle.setVisibility(View.VISIBLE);
                            }
                            subtitle.setText(cue.text);
                        }catch (Exception e){}
                    }
                }
            });
            // Renderer 0 is the video renderer whose tracks fill qualityVideo, so a quality picked
            // before the player existed is applied now.
            if (newQualityVideoId >= 0) {
                player.setSelectedTrack(0, newQualityVideoId);
                newQualityVideoId = -1;
            }
            player.addListener(this);
            player.setMetadataListener(this);
            Log.d("timesave playerPosition", playerPosition);
            // A new player starts from the saved position, e.g. after seekTo or a capability
            // rebuild.
            player.seekTo(playerPosition);
            // Forces the prepare() just below for a freshly created player.
            playerNeedsPrepare = true;
            eventLogger = new EventLogger();
            eventLogger.startSession();
            player.addListener(eventLogger);
            player.setInfoListener(eventLogger);
            player.setInternalErrorListener(eventLogger);
        }
        if (playerNeedsPrepare) {
            player.prepare();
            playerNeedsPrepare = false;
        }
        player.setSurface(surfaceView.getHolder().getSurface());
        player.setPlayWhenReady(playWhenReady);
    }

    private void releasePlayer() {
        Log.d("pexo exo releasePlayer");
        if (player != null) {
            // Saved before release so the next preparePlayer resumes at the same place.
            playerPosition = player.getCurrentPosition();
            player.release();
            player = null;
            // eventLogger is created alongside each player, so it is non-null here.
            eventLogger.endSession();
            eventLogger=null;
        }
    }

    // DemoPlayer.Listener implementation

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // With no listener set, nothing here runs, including the quality list rebuild and the
        // retry scheduling.
        if (stateChanged==null) {
            return;
        }
        String text = "playWhenReady=" + playWhenReady + ", playbackState=";
        switch(playbackState) {
            case ExoPlayer.STATE_BUFFERING:
                text += "buffering";
                stateChanged.onLoad();
                Log.d("buffering getDuration", player.getDuration());
                // While buffering with an unknown duration (0 or less), a seek to 0 is scheduled
                // after 3000 ms. countReloadSeekTo only grows when the runnable runs, so after
                // three runs no more are scheduled until READY resets the count.
                if (countReloadSeekTo<3 && player.getDuration()<=0)
                    handler.postDelayed(reloadSeekTo,3000);
                break;
            case ExoPlayer.STATE_ENDED:
                text += "ended";
                stateChanged.onEnd();
                break;
            case ExoPlayer.STATE_IDLE:
                text += "idle";
                stateChanged.onStart();
                break;
            case ExoPlayer.STATE_PREPARING:
                text += "preparing";
                stateChanged.onLoad();

                // Selects track 0 of renderer 2 before sharing the READY handling below.
                player.setSelectedTrack(2,0);
                // falls through to the ready handling
            case ExoPlayer.STATE_READY:
                text += "ready";
                if (player!=null){
                    // The list is rebuilt from scratch on each ready state. Entries come from
                    // renderer 0 only, each keeping its track index k as id; renderer 1 tracks are
                    // only logged.
                    qualityVideo.clear();
                    Log.d("--AUDIO TRACK");
                    for (int k=0;k<player.getTrackCount(1);k++){
                        Log.d("--AUDIO TRACK", player.getTrackFormat(1,k).toString());
                    }
                    Log.d("!-AUDIO TRACK");
                    for (int k=0;k<player.getTrackCount(0);k++){
                        String name = buildTrackName(player.getTrackFormat(0, k));
                            qualityVideo.add(new QualityModel(k, name));
                    }
                    sortQuality();
                }
                stateChanged.onStart();
                enableBackgroundAudio=false;
                // Reaching READY cancels pending reload seeks and restarts the retry budget.
                handler.removeCallbacks(reloadSeekTo);
                countReloadSeekTo=0;
                // Enlarges the frame only the first time, guarded by firstRation.
                onFullscrin();
                break;
            default:
                text += "unknown";
                break;
        }
        Log.d(text);
        playerStateTextView.setText(text);
    }
    int countReloadSeekTo=0;
    Handler handler = new Handler();
    Runnable reloadSeekTo= new Runnable() {
        @Override
        public void run() {
            if (player!=null){
                player.seekTo(0);
                countReloadSeekTo++;

            }
        }
    };
    /**
     * Compares every pair (i, j) and swaps when item i weighs less, which leaves the list in
     * ascending weight. For example, weights [500, 0, 1200] become [0, 500, 1200]: Auto first,
     * then bitrates low to high, then unparsable names.
     */
    private void sortQuality(){
        Log.d("-------before");
        for (QualityModel qm : qualityVideo){
            Log.d("qm", qm.id, qm.name);
        }
        for (int i=0; i<qualityVideo.size(); i++){
            for (int j=0; j<qualityVideo.size(); j++){
                if (weight(qualityVideo.get(i).name)<weight(qualityVideo.get(j).name)){
                    QualityModel tmp = qualityVideo.get(i);
                    qualityVideo.set(i, qualityVideo.get(j));
                    qualityVideo.set(j, tmp);
                }
            }
        }
        Log.d("-------after");
        for (QualityModel qm : qualityVideo){
            Log.d("qm", qm.id, qm.name);
        }
    }

    /**
     * Auto gets 0, numeric bitrate names get their value, and any other name such as "unknown"
     * gets 10000.
     */
    private int weight(String name) {
        if (name.equals(AUTO_QUALITY))
            return 0;
        try{
            return Integer.valueOf(name);
        }catch (NumberFormatException e){
            return 10000;
        }
    }

    @Override
    public void onError(Exception e) {
        // The next play call sees this flag and prepares the existing player again instead of
        // creating a new one.
        playerNeedsPrepare = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        shutterView.setVisibility(View.GONE);
        // For example, 1280x720 with pixel ratio 1.0 gives 1.78; a zero height falls back to 1 to
        // avoid dividing by zero.
        videoFrame.setAspectRatio(
                height == 0 ? 1 : (width * pixelWidthHeightRatio) / height);
    }

    @Override
    public void toogleScaleRatio() {
        Log.d("toogleScaleRatio");
        if (!isRatio)
            bigRation();
        else
            smallRation();
        toogleVideoBtnBackground();
    }

    @Override
    public boolean isRatio() {
        // True when the frame is at its normal, not enlarged, size.
        return !isRatio;
    }

    @Override
    public List<QualityModel> getQualityVideo() {
        return qualityVideo;
    }

    @Override
    public void setQualityVideo(int id) {
        // id is a renderer 0 track index (QualityModel.id), not a list position, since sortQuality
        // reorders the list.
        if (player==null) {
            newQualityVideoId = id;
        }else
        player.setSelectedTrack(0, id);
    }

    /**
     * Sets the height to the larger screen dimension so the frame covers the screen in either
     * orientation; for example, 1080x1920 gives a height of 1920.
     */
    private void bigRation() {
        isRatio=true;
        ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (LBUtils.getHeightScreen(mContext)>LBUtils.getWidthScreen(mContext))
            lp.height = (int) LBUtils.getHeightScreen(mContext);
        else
            lp.height = (int) LBUtils.getWidthScreen(mContext);
        videoFrame.setLayoutParams(lp);
    }
    private void smallRation() {
        isRatio=false;
        ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoFrame.setLayoutParams(lp);
    }

    private boolean firstRation;
    /**
     * Applies the same enlargement as bigRation once per instance and updates the toggle icon to
     * match.
     */
    private void onFullscrin() {
        if (firstRation) return;

        firstRation=true;
        isRatio=true;
        toogleVideoBtnBackground();
        ViewGroup.LayoutParams lp = videoFrame.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (LBUtils.getHeightScreen(mContext)>LBUtils.getWidthScreen(mContext))
            lp.height = (int) LBUtils.getHeightScreen(mContext);
        else
            lp.height = (int) LBUtils.getWidthScreen(mContext);
        videoFrame.setLayoutParams(lp);
    }


    /**
     * The icon reflects isRatio: the collapse image while enlarged, the plain image otherwise.
     */
    private void toogleVideoBtnBackground() {
        if (isRatio)
            ((ImageButton)toogle_video_ratio).setImageDrawable(mContext.getResources().getDrawable(R.drawable.lb_bg_btn_aspect_ratio_collapse));
        else
            ((ImageButton)toogle_video_ratio).setImageDrawable(mContext.getResources().getDrawable(R.drawable.lb_bg_btn_aspect_ratio));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        // needShowRatio becomes true when the screen ratio exceeds the surface ratio by more than
        // 0.1; for example, screen 1.78 and surface 1.33 give 0.45, so it is true.
        float ratioScreen = LBUtils.getRatioScreen(mContext);
        float ratioVideo = (float) surfaceView.getWidth() / (float) surfaceView.getHeight();
        Log.d("onVideoSizeChanged 2", ratioScreen, ratioVideo);
        if  (ratioScreen-ratioVideo>0.1f){
            needShowRatio = true;
        }else {
            needShowRatio = false;
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            // Detaches the surface before it is destroyed; blocking means the player has let go of
            // it when this returns.
            player.blockingClearSurface();
        }
    }

    @Override
    public boolean isNeedShowRatio() {
        return needShowRatio;
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Only logs; the anonymous listener set in preparePlayer is what updates the subtitle
        // view.
        Log.d("cue", cues);
    }

    // DemoPlayer.Id3MetadataListener
    @Override
    public void onId3Metadata(List<Id3Frame> id3Frames) {
        // Logs each ID3 frame with the fields of its type: TXXX, PRIV and GEOB frames, or just the
        // id for any other type.
        for (Id3Frame id3Frame : id3Frames) {
            if (id3Frame instanceof TxxxFrame) {
                TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                Log.i(String.format("ID3 TimedMetadata %s: description=%s, value=%s", txxxFrame.id,
                        txxxFrame.description, txxxFrame.value));
            } else if (id3Frame instanceof PrivFrame) {
                PrivFrame privFrame = (PrivFrame) id3Frame;
                Log.i(String.format("ID3 TimedMetadata %s: owner=%s", privFrame.id, privFrame.owner));
            } else if (id3Frame instanceof GeobFrame) {
                GeobFrame geobFrame = (GeobFrame) id3Frame;
                Log.i(String.format("ID3 TimedMetadata %s: mimeType=%s, filename=%s, description=%s",
                        geobFrame.id, geobFrame.mimeType, geobFrame.filename, geobFrame.description));
            } else {
                Log.i(String.format("ID3 TimedMetadata %s", id3Frame.id));
            }
        }
    }

    @Override
    public boolean haveQualityVideo() {
        // Needs more than two entries; Auto plus one fixed quality gives 2, so there is no choice
        // to offer.
        return qualityVideo.size()>2;
    }

    @Override
    public void enableBackgroundAudio(boolean enable) {
        // Disabling fully releases the player, and the saved position lets the next play resume.
        // Enabling only backgrounds it. The shutter is shown in both cases until
        // onVideoSizeChanged hides it.
        enableBackgroundAudio = enable;
        if (!enableBackgroundAudio) {
            releasePlayer();
        } else {
            if (player != null) {
                player.setBackgrounded(true);
            }
        }
        shutterView.setVisibility(View.VISIBLE);
    }

    private String buildTrackName(MediaFormat format) {
        // Adaptive formats are named Auto. Video tracks are named by bitrate alone, so weight()
        // can parse the name; for example, 1500000 bps becomes "1500".
        if (format.adaptive) {
            return AUTO_QUALITY;
        }
        Log.d("qualityVideo buildTrackName", MimeTypes.isVideo(format.mimeType));
        String trackName;
        if (MimeTypes.isVideo(format.mimeType)) {
            trackName = buildBitrateString(format);
        } else if (MimeTypes.isAudio(format.mimeType)) {
            trackName = joinWithSeparator(joinWithSeparator(
                    buildLanguageString(format), buildAudioPropertyString(format)),
                    buildBitrateString(format));
        } else {
            trackName = joinWithSeparator(
                    buildLanguageString(format), buildBitrateString(format));
        }
        // An empty name becomes "unknown", which weight() ranks last.
        return trackName.length() == 0 ? "unknown" : trackName;
    }
    private String joinWithSeparator(String first, String second) {
        // Skips an empty side, so ("en", "") gives "en" and ("en", "128") gives "en, 128".
        return first.length() == 0 ? second : (second.length() == 0 ? first : (first + ", " + second));
    }
    private String buildResolutionString(MediaFormat format) {
        // For example, 1280 by 720 gives "1280x720"; an unknown dimension gives an empty string.
        return format.width == MediaFormat.NO_VALUE || format.height == MediaFormat.NO_VALUE
                ? "" : format.width + "x" + format.height;
    }

    private String buildAudioPropertyString(MediaFormat format) {
        // For example, 2 channels at 44100 gives "2ch, 44100Hz"; an unknown value gives an empty
        // string.
        return format.channelCount == MediaFormat.NO_VALUE || format.sampleRate == MediaFormat.NO_VALUE
                ? "" : format.channelCount + "ch, " + format.sampleRate + "Hz";
    }

    // Bitrate in kbit/s, used as the quality name
    private String buildBitrateString(MediaFormat format) {
        // Integer division drops the remainder, e.g. 1499999 bps gives "1499".
        return format.bitrate == MediaFormat.NO_VALUE ? ""
                : "" + format.bitrate / 1000;
    }

    private static String buildLanguageString(MediaFormat format) {
        // The undetermined language code "und" is treated the same as no language.
        return TextUtils.isEmpty(format.language) || "und".equals(format.language) ? ""
                : format.language;
    }

}
