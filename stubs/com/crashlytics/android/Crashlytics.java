package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for the Crashlytics kit, which no registry here serves: a kit handed to Fabric.with;
 * crashes are not reported anywhere.
 */
public class Crashlytics extends Kit {
}
