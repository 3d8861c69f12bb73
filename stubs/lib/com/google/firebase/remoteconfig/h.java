// Stand-in for Firebase Remote Config's settings (shrunk com.google.firebase.remoteconfig.h) with
// its builder h.a_2 (a(boolean) developer mode, a() build).
package com.google.firebase.remoteconfig;

public class h {
    final boolean developerMode;

    private h(boolean developerMode) {
        this.developerMode = developerMode;
    }

    public static class a_2 {
        private boolean developerMode;

        public a_2 a(boolean developerModeEnabled) {
            developerMode = developerModeEnabled;
            return this;
        }

        public h a() {
            return new h(developerMode);
        }
    }
}
