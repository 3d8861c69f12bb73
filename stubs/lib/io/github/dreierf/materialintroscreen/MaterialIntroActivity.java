// Stand-in for the intro-screen library's activity base (io.github.dreierf.materialintroscreen.MaterialIntroActivity):
// shows the slides given to addSlide one at a time with a Next button (tag and, when the app
// defines it, id "intro_next"); on the last slide the button reads "Done" and calls onFinish().
// A slide whose canMoveFurther() is false holds the intro and shows its message. Views are built
// in code.
package io.github.dreierf.materialintroscreen;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class MaterialIntroActivity extends AppCompatActivity {
    /** Fixed so a slide the fragment manager restores finds its container again. */
    private static final int PAGER_ID = 0x00ff1e01;
    private static final String KEY_CURRENT = "intro_current_slide";
    private static final String SLIDE_TAG = "intro_slide";

    private final List<SlideFragment> slides = new ArrayList<>();
    private int current = -1;
    private int startAt;

    private LinearLayout root;
    private TextView message;
    private Button next;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAt = savedInstanceState == null ? 0 : savedInstanceState.getInt(KEY_CURRENT, 0);

        root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        FrameLayout pager = new FrameLayout(this);
        pager.setId(PAGER_ID);
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        message = new TextView(this);
        message.setTag("intro_message");
        message.setTextColor(Color.WHITE);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(View.GONE);
        root.addView(message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        next = new Button(this);
        next.setTag("intro_next");
        int nextId = getResources().getIdentifier("intro_next", "id", getPackageName());
        next.setId(nextId != 0 ? nextId : View.generateViewId());
        next.setTextColor(Color.WHITE);
        next.setText("Next");
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveForward();
            }
        });
        LinearLayout.LayoutParams nextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nextParams.gravity = Gravity.END;
        root.addView(next, nextParams);

        setContentView(root);
    }

    /** Adds a slide after the others; the first one (or the one shown before a restart) shows at once. */
    public void addSlide(SlideFragment slide) {
        slides.add(slide);
        if (current < 0 && slides.size() - 1 == startAt) {
            show(startAt);
        } else {
            updateButton();
        }
    }

    /** Called by Done on the last slide; closes the intro unless overridden. */
    public void onFinish() {
        finish();
    }

    @Override
    public void onBackPressed() {
        if (current > 0) {
            show(current - 1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT, Math.max(current, 0));
    }

    private void moveForward() {
        if (current < 0) {
            return;
        }
        SlideFragment slide = slides.get(current);
        if (!slide.canMoveFurther()) {
            message.setText(slide.cantMoveFurtherErrorMessage());
            message.setVisibility(View.VISIBLE);
            return;
        }
        if (current == slides.size() - 1) {
            onFinish();
        } else {
            show(current + 1);
        }
    }

    private void show(int index) {
        current = index;
        SlideFragment slide = slides.get(index);
        getSupportFragmentManager().beginTransaction().replace(PAGER_ID, slide, SLIDE_TAG).commitNow();
        message.setVisibility(View.GONE);
        root.setBackgroundColor(ContextCompat.getColor(this, slide.backgroundColor()));
        next.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, slide.buttonsColor())));
        updateButton();
    }

    private void updateButton() {
        next.setText(current == slides.size() - 1 ? "Done" : "Next");
    }
}
