/*
 * Checks, when run, whether the given CastRemoteDisplayLocalService has been started. It logs the
 * service's started flag and calls stopSelf on the service only when that flag is still false.
 */
package com.google.android.gms.cast;

final class DelayedStopTask implements Runnable {
    private final CastRemoteDisplayLocalService service;

    DelayedStopTask(CastRemoteDisplayLocalService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        boolean started = this.service.started;
        CastRemoteDisplayLocalService.log(this.service, "onCreate after delay. The local service been started: " + started);
        if (!this.service.started) {
            CastRemoteDisplayLocalService.logInfo(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
