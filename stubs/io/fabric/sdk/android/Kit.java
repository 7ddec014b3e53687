package io.fabric.sdk.android;

/**
 * Stand-in for the Fabric kit base class, which no registry here serves: a kit that Fabric.with
 * starts.
 */
public abstract class Kit {
}
