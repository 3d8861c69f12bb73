// Stand-in for the fingerprint library's authentication listener (shrunk b.d.a.b.a.b_2).
package b.d.a.b.a;

public interface b_2 {
    void onSuccess(int moduleTag);

    void onFailure(a_2 errorCode, boolean canceled, CharSequence error, int moduleTag, int tryLeft);
}
