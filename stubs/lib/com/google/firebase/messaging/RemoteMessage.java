// Stand-in for Firebase Messaging's remote message (com.google.firebase.messaging.RemoteMessage): a
// pushed message's data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
    }

    /** The message's data payload. */
    public Map<String, String> getData() {
        return data;
    }
}
