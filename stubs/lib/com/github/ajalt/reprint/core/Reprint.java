// Stand-in for the Reprint fingerprint library's entry (com.github.ajalt.reprint.core.Reprint). There
// is no sensor here; this device stand-in has one present with one enrolled finger, and authenticate
// keeps the listener waiting until a touch is simulated with simulateTouch.
package com.github.ajalt.reprint.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Handler;
import android.os.Looper;

public final class Reprint {
    /** Tag of this sensor module, handed back with every result. */
    public static final int MODULE_TAG = 1;
    /** Failed touches allowed for one authentication before it locks out. */
    public static final int MAX_TRIES = 5;
    private static final int ENROLLED_FINGERS = 1;
    /** A touch that was read but not matched carries no sensor error code. */
    private static final int NO_ERROR_CODE = 0;

    private static Context context;
    private static AuthenticationListener listener;
    private static int triesLeft;

    private Reprint() {
    }

    public static synchronized void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** A sensor is present. */
    public static boolean isHardwarePresent() {
        return true;
    }

    /** One finger is enrolled. */
    public static boolean hasFingerprintRegistered() {
        return ENROLLED_FINGERS > 0;
    }

    /** Starts listening for a touch; replaces any listener still waiting. */
    public static synchronized void authenticate(AuthenticationListener authListener) {
        listener = authListener;
        triesLeft = MAX_TRIES;
    }

    /** Stops listening; the waiting listener hears nothing more. */
    public static synchronized void cancelAuthentication() {
        listener = null;
    }

    /**
     * Test/host hook: a finger touches the sensor. recognized true reports success and ends the
     * authentication; false reports a failed try, and the last allowed try locks out and ends it.
     * Delivered on the main looper (at once when called there). Nothing happens when no listener waits.
     */
    public static void simulateTouch(final boolean recognized) {
        final AuthenticationListener target;
        final boolean lockedOut;
        synchronized (Reprint.class) {
            target = listener;
            if (target == null) {
                return;
            }
            if (recognized) {
                listener = null;
                lockedOut = false;
            } else {
                triesLeft--;
                lockedOut = triesLeft <= 0;
                if (lockedOut) {
                    listener = null;
                }
            }
        }
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (recognized) {
                    target.onSuccess(MODULE_TAG);
                } else if (lockedOut) {
                    target.onFailure(AuthenticationFailureReason.LOCKED_OUT, true, "Too many attempts", MODULE_TAG, FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
                } else {
                    target.onFailure(AuthenticationFailureReason.AUTHENTICATION_FAILED, false, "Fingerprint not recognized", MODULE_TAG, NO_ERROR_CODE);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            new Handler(Looper.getMainLooper()).post(deliver);
        }
    }
}
