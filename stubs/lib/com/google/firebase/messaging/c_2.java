// Stand-in for Firebase Messaging's remote message (shrunk com.google.firebase.messaging.c_2): a
// pushed message's data map, j() being its getter.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<String, String> data;

    public c_2(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data == null ? Collections.<String, String>emptyMap() : data));
    }

    /** The message's data payload. */
    public Map<String, String> j() {
        return data;
    }
}
