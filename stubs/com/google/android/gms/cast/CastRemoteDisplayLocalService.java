package com.google.android.gms.cast;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import trikita.log.Log;

/**
 * Stand-in for the Cast remote display service (play-services-cast), which no registry here
 * serves: after creation it posts a DelayedStopTask, which stops it unless onStartCommand has
 * marked it started by then. No display is cast.
 */
public class CastRemoteDisplayLocalService extends Service {
    private static final long STOP_DELAY_MS = 10000;

    boolean started;

    @Override
    public void onCreate() {
        super.onCreate();
        new Handler(Looper.getMainLooper()).postDelayed(new DelayedStopTask(this), STOP_DELAY_MS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        log(this, "onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void log(CastRemoteDisplayLocalService service, String message) {
        Log.d(service.getClass().getSimpleName(), message);
    }

    static void logInfo(CastRemoteDisplayLocalService service, String message) {
        Log.i(service.getClass().getSimpleName(), message);
    }
}
