// Stand-in for ExoPlayer r1, which no registry here serves; no decoding or rendering: listens for HDMI audio
// plug changes and reports new capabilities to its listener.
package com.google.android.exoplayer.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

public final class AudioCapabilitiesReceiver {

    public interface Listener {
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);
    }

    private final Context context;
    private final Listener listener;
    private AudioCapabilities capabilities;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isInitialStickyBroadcast()) {
                return;
            }
            AudioCapabilities changed = AudioCapabilities.from(intent);
            if (!changed.equals(capabilities)) {
                capabilities = changed;
                listener.onAudioCapabilitiesChanged(changed);
            }
        }
    };

    public AudioCapabilitiesReceiver(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public AudioCapabilities register() {
        Intent sticky = context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        capabilities = AudioCapabilities.from(sticky);
        return capabilities;
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }
}
