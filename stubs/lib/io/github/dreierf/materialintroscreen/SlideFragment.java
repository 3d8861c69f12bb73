// Stand-in for the intro-screen library's slide base (io.github.dreierf.materialintroscreen.SlideFragment):
// a Fragment whose colours and "may the user move on" gate the intro activity (MaterialIntroActivity) reads.
package io.github.dreierf.materialintroscreen;

import androidx.fragment.app.Fragment;

public class SlideFragment extends Fragment {

    /** Colour resource behind the slide. */
    public int backgroundColor() {
        return android.R.color.background_dark;
    }

    /** Colour resource of the intro's buttons while this slide shows. */
    public int buttonsColor() {
        return android.R.color.holo_blue_dark;
    }

    /** False holds the intro on this slide. */
    public boolean canMoveFurther() {
        return true;
    }

    /** Shown when the user tries to move on while canMoveFurther() is false. */
    public String cantMoveFurtherErrorMessage() {
        return "";
    }
}
