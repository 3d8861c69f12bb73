// Stand-in for the Reprint fingerprint library's failure reason (com.github.ajalt.reprint.core).
package com.github.ajalt.reprint.core;

public enum AuthenticationFailureReason {
    /** The touch was read but did not match the enrolled finger. */
    AUTHENTICATION_FAILED,
    /** Too many failed touches; the sensor stops listening. */
    LOCKED_OUT
}
