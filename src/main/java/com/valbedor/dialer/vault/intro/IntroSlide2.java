/*
 * Supplies one slide of the material intro screen. backgroundColor and buttonsColor return the
 * primary and pink color resource IDs, and onCreateView inflates intro_slide2 for the slide's
 * content.
 */
package com.valbedor.dialer.vault.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valbedor.dialer.vault.R;

import io.github.dreierf.materialintroscreen.SlideFragment;

public class IntroSlide2 extends SlideFragment {

    @Override
    public int backgroundColor() {
        return R.color.colorPrimary;
    }

    @Override
    public int buttonsColor() {
        return R.color.pink;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.intro_slide2, container, false);
    }
}
