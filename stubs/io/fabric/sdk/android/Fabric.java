package io.fabric.sdk.android;

import android.content.Context;

import trikita.log.Log;

/**
 * Stand-in for the Fabric SDK, which no registry here serves: with() takes the kits once per
 * process and only logs them, as there is no Fabric backend here.
 */
public class Fabric {
    private static boolean started;

    public static synchronized void with(Context context, Kit... kits) {
        if (started) {
            return;
        }
        started = true;
        for (Kit kit : kits) {
            Log.d("Fabric kit started without a backend", kit.getClass().getSimpleName());
        }
    }
}
