// Stand-in for Firebase Messaging's entry (shrunk com.google.firebase.messaging.a_2): a() is the
// instance, a(topic) subscribes to a topic. No push service is reachable here; the topics are kept
// locally and the subscription completes at once.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class a_2 {
    private static a_2 instance;

    private final Set<String> topics = new LinkedHashSet<>();

    private a_2() {
    }

    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Subscribes to the topic. */
    public synchronized Task<Void> a(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }
}
