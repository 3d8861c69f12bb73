// Stand-in for the fingerprint library's manager (shrunk b.d.a.b.a.c_2): a(Context) set-up, b()
// sensor present, a() a finger enrolled, a(b_2) authenticate. There is no sensor here; this device
// stand-in has one present with one enrolled finger, and authenticate keeps the listener waiting
// until a touch is simulated with simulateTouch.
package b.d.a.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class c_2 {
    /** Tag of this sensor module, handed back with every result. */
    public static final int MODULE_TAG = 1;
    /** Failed touches allowed for one authentication before it locks out. */
    public static final int MAX_TRIES = 5;
    private static final int ENROLLED_FINGERS = 1;

    private static Context context;
    private static b_2 listener;
    private static int triesLeft;

    private c_2() {
    }

    public static synchronized void a(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** A sensor is present. */
    public static boolean b() {
        return true;
    }

    /** One finger is enrolled. */
    public static boolean a() {
        return ENROLLED_FINGERS > 0;
    }

    /** Starts listening for a touch; replaces any listener still waiting. */
    public static synchronized void a(b_2 authListener) {
        listener = authListener;
        triesLeft = MAX_TRIES;
    }

    /** Stops listening; the waiting listener hears nothing more. */
    public static synchronized void cancel() {
        listener = null;
    }

    /**
     * Test/host hook: a finger touches the sensor. recognized true reports success and ends the
     * authentication; false reports a failed try, and the last allowed try locks out and ends it.
     * Delivered on the main looper (at once when called there). Nothing happens when no listener waits.
     */
    public static void simulateTouch(final boolean recognized) {
        final b_2 target;
        final boolean lockedOut;
        final int left;
        synchronized (c_2.class) {
            target = listener;
            if (target == null) {
                return;
            }
            if (recognized) {
                listener = null;
                lockedOut = false;
                left = triesLeft;
            } else {
                triesLeft--;
                lockedOut = triesLeft <= 0;
                left = Math.max(triesLeft, 0);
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
                    target.onFailure(a_2.LOCKED_OUT, true, "Too many attempts", MODULE_TAG, left);
                } else {
                    target.onFailure(a_2.AUTHENTICATION_FAILED, false, "Fingerprint not recognized", MODULE_TAG, left);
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
