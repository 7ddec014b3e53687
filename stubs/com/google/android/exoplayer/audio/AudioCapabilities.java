// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: the audio encodings and
// channel count of a connected HDMI sink, as the system announces them.
package com.google.android.exoplayer.audio;

import android.content.Intent;
import android.media.AudioManager;

import java.util.Arrays;

public final class AudioCapabilities {
    private final int[] encodings;
    private final int maxChannelCount;

    AudioCapabilities(int[] encodings, int maxChannelCount) {
        this.encodings = encodings == null ? new int[0] : encodings;
        this.maxChannelCount = maxChannelCount;
    }

    /** From the sticky HDMI plug intent; null gives the plain stereo default. */
    static AudioCapabilities from(Intent intent) {
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            // Empty encodings here; ExoPlayer's default lists 16-bit PCM with two channels.
            return new AudioCapabilities(null, 2);
        }
        return new AudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS),
                intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 2));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AudioCapabilities && maxChannelCount == ((AudioCapabilities) o).maxChannelCount
                && Arrays.equals(encodings, ((AudioCapabilities) o).encodings);
    }

    @Override
    public int hashCode() {
        return 31 * maxChannelCount + Arrays.hashCode(encodings);
    }
}
