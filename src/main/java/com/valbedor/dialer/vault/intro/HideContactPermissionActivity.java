/*
 * Runs a one-slide intro screen that holds HideContactPermissionSlide. Back presses are swallowed,
 * so the back key cannot close the screen.
 */
package com.valbedor.dialer.vault.intro;

import android.os.Bundle;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class HideContactPermissionActivity extends MaterialIntroActivity {

    @Override
    public void onBackPressed() {
        // Disable going back
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The only slide, and it will not let the user move on until its permissions are granted.
        addSlide(new HideContactPermissionSlide());

    }
}
