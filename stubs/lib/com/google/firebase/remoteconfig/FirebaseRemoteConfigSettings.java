// Stand-in for Firebase Remote Config's settings
// (com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings) with its Builder.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    /**
     * Never read here, unlike Firebase, where it lifts fetch throttling.
     */
    final boolean developerMode;

    private FirebaseRemoteConfigSettings(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class Builder {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean developerModeEnabled) {
            developerMode = developerModeEnabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(developerMode);
        }
    }
}
