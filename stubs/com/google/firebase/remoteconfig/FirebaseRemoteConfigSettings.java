package com.google.firebase.remoteconfig;

/**
 * Stand-in for the Firebase Remote Config settings, which no registry here serves: holds the
 * developer-mode flag the app sets.
 */
public class FirebaseRemoteConfigSettings {
    /**
     * No getter here, unlike Firebase's isDeveloperModeEnabled().
     */
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(boolean developerModeEnabled) {
        this.developerModeEnabled = developerModeEnabled;
    }

    public static class Builder {
        private boolean developerModeEnabled;

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerModeEnabled);
        }
    }
}
