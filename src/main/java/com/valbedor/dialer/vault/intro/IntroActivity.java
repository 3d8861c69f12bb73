/*
 * Shows the intro slides in the order they are added. On finish, it records that the intro has
 * been completed and hands over to SecurityQuestionActivity. IntroSlide5, the permission slide, is
 * inserted only from API 23 (Android 6.0) upward, where permissions are requested at runtime.
 * Below that level they are granted at install, so the slide is left out and IntroSlide6 follows
 * IntroSlide4 directly.
 */
package com.valbedor.dialer.vault.intro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valbedor.dialer.vault.activity.SecurityQuestionActivity;
import com.valbedor.dialer.vault.utils.Preferences;

import io.github.dreierf.materialintroscreen.MaterialIntroActivity;

public class IntroActivity extends MaterialIntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addSlide(new IntroSlide1());
        addSlide(new IntroSlide2());
        addSlide(new IntroSlide3());
        addSlide(new IntroSlide4());

        // M is API 23; on older devices checkSelfPermission already reports install-time grants,
        // so the slide is unnecessary there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addSlide(new IntroSlide5());
        }

        addSlide(new IntroSlide6());

    }

    @Override
    public void onFinish() {
        // Stores true for the intro flag before leaving, so it is saved even if the next screen
        // fails to start.
        Preferences.setAppIntro(getApplicationContext(), true);

        Intent intent = new Intent(getApplicationContext(), SecurityQuestionActivity.class);
        startActivity(intent);
        // Removes the intro from the back stack, so pressing back in SecurityQuestionActivity does
        // not return to these slides.
        finish();
    }
}
