// Stand-in for the fingerprint library's failure reason (shrunk b.d.a.b.a.a_2).
package b.d.a.b.a;

public enum a_2 {
    /** The touch was read but did not match the enrolled finger. */
    AUTHENTICATION_FAILED,
    /** Too many failed touches; the sensor stops listening. */
    LOCKED_OUT
}
