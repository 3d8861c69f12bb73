// Stand-in for the Firebase app entry (shrunk b.e.b.d_2, the app's default Firebase instance). No
// Firebase service is reachable here; a(Context) sets up and returns the one local instance.
package b.e.b;

import android.content.Context;

public class d_2 {
    private static d_2 instance;

    private final Context context;

    private d_2(Context context) {
        this.context = context;
    }

    /** Sets up the default instance on first call; later calls return the same one. */
    public static synchronized d_2 a(Context context) {
        if (instance == null) {
            instance = new d_2(context.getApplicationContext());
        }
        return instance;
    }
}
