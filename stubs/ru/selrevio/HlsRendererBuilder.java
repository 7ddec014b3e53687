// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the demo's
// HLS renderer builder. It reads the master playlist over HTTP and offers its #EXT-X-STREAM-INF
// variants as video tracks, and reads a track's media playlist for the duration (the #EXTINF sum,
// unknown without #EXT-X-ENDLIST). No media segment is fetched.
package ru.selrevio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsRendererBuilder implements DemoPlayer.RendererBuilder {
    private static final String STREAM_INF = "#EXT-X-STREAM-INF:";
    private static final String EXTINF = "#EXTINF:";

    private final String userAgent;
    private final String url;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Raised by cancel(); an answer from an older generation is dropped.
    private volatile int generation;

    /**
     * The context is not used here; the demo builder passes it to its data source and to its video
     * and audio renderers.
     */
    public HlsRendererBuilder(Context context, String userAgent, String url) {
        this.userAgent = userAgent;
        this.url = url;
    }

    @Override
    public void buildRenderers(DemoPlayer player) {
        load(player, url, true);
    }

    @Override
    public void loadTrack(DemoPlayer player, String uri) {
        load(player, uri, false);
    }

    @Override
    public void cancel() {
        generation++;
    }

    /** Reads the playlist on a background thread and answers the player on the main looper. */
    private void load(final DemoPlayer player, final String uri, final boolean master) {
        final int requestGeneration = generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = SystemClock.elapsedRealtime();
                final List<MediaFormat> formats = new ArrayList<>();
                final List<String> uris = new ArrayList<>();
                long duration = ExoPlayer.UNKNOWN_TIME;
                int length = 0;
                Exception error = null;
                try {
                    String playlist = fetch(uri);
                    length = playlist.length();
                    if (master) {
                        parseMaster(playlist, formats, uris);
                    } else {
                        duration = durationMs(playlist);
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Exception failure = error;
                final int chars = length;
                final long durationMs = duration;
                final long elapsedMs = SystemClock.elapsedRealtime() - start;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration != generation) {
                            return;
                        }
                        if (failure != null) {
                            player.onRenderersError(failure);
                            return;
                        }
                        player.onLoadCompleted(uri, chars, elapsedMs);
                        if (master) {
                            // The player gets only formats and URIs, where the demo builder hands
                            // it the built track renderers and a bandwidth meter.
                            player.onRenderers(formats, uris);
                        } else {
                            player.onTrackLoaded(uri, durationMs);
                        }
                    }
                });
            }
        }, "HlsRendererBuilder").start();
    }

    private String fetch(String uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            String text = out.toString("UTF-8");
            if (!text.trim().startsWith("#EXTM3U")) {
                throw new IOException("Not an HLS playlist: " + uri);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Each variant becomes a track (bitrate from BANDWIDTH, size from RESOLUTION); with several, an
     * adaptive track that starts on the first variant comes first. A media playlist is one track.
     */
    private void parseMaster(String playlist, List<MediaFormat> formats, List<String> uris) {
        String[] lines = playlist.split("\r?\n");
        int maxWidth = MediaFormat.NO_VALUE;
        int maxHeight = MediaFormat.NO_VALUE;
        for (int i = 0; i < lines.length; i++) {
            if (!lines[i].startsWith(STREAM_INF)) {
                continue;
            }
            String attributes = lines[i].substring(STREAM_INF.length());
            String variantUri = null;
            while (variantUri == null && ++i < lines.length) {
                String line = lines[i].trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    variantUri = line;
                }
            }
            if (variantUri == null) {
                break;
            }
            int width = MediaFormat.NO_VALUE;
            int height = MediaFormat.NO_VALUE;
            String resolution = attribute(attributes, "RESOLUTION");
            if (resolution != null && resolution.indexOf('x') > 0) {
                width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
            }
            String bandwidth = attribute(attributes, "BANDWIDTH");
            int bitrate = bandwidth == null ? MediaFormat.NO_VALUE : Integer.parseInt(bandwidth);
            formats.add(new MediaFormat(MimeTypes.VIDEO_H264, false, bitrate, width, height));
            uris.add(resolve(variantUri));
            maxWidth = Math.max(maxWidth, width);
            maxHeight = Math.max(maxHeight, height);
        }
        if (formats.isEmpty()) {
            formats.add(new MediaFormat(MimeTypes.VIDEO_H264, false, MediaFormat.NO_VALUE,
                    MediaFormat.NO_VALUE, MediaFormat.NO_VALUE));
            uris.add(url);
        } else if (formats.size() > 1) {
            formats.add(0, new MediaFormat(MimeTypes.VIDEO_H264, true, MediaFormat.NO_VALUE, maxWidth, maxHeight));
            uris.add(0, uris.get(0));
        }
    }

    private static String attribute(String attributes, String name) {
        Matcher matcher = Pattern.compile("(?:^|,)" + name + "=(\"[^\"]*\"|[^,]*)").matcher(attributes);
        return matcher.find() ? matcher.group(1).replace("\"", "").trim() : null;
    }

    private String resolve(String uri) {
        try {
            return new URL(new URL(url), uri).toString();
        } catch (IOException e) {
            return uri;
        }
    }

    /** The #EXTINF sum in ms; unknown for a live playlist (no #EXT-X-ENDLIST). */
    private static long durationMs(String playlist) {
        if (!playlist.contains("#EXT-X-ENDLIST")) {
            return ExoPlayer.UNKNOWN_TIME;
        }
        double seconds = 0;
        for (String line : playlist.split("\r?\n")) {
            if (line.startsWith(EXTINF)) {
                String value = line.substring(EXTINF.length());
                int comma = value.indexOf(',');
                seconds += Double.parseDouble((comma < 0 ? value : value.substring(0, comma)).trim());
            }
        }
        return Math.round(seconds * 1000);
    }
}
