/*
 * Draws 27 index letters in equal slots down the view's height and turns touch positions into slot
 * indexes. onTouchEvent maps the finger's y to a slot, stores it in mChoose, calls the listener
 * and redraws, and onDraw then highlights that slot. Releasing or cancelling the touch clears
 * mChoose and the pressed background.
 */
package com.valbedor.dialer.vault.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical strip of the letters "#" and A-Z beside a contact list. Touching or dragging over it
 * reports the letter under the finger, once each time that letter changes.
 */
public class SideBar extends View {

    /**
     * Index 0 is "#" at the top and 26 is "Z" at the bottom; adding a letter shrinks every slot.
     */
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
            "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private static final int TEXT_COLOR = 0xFF616161;
    private static final int TEXT_COLOR_SELECTED = 0xFF3F51B5;
    private static final int BACKGROUND_PRESSED = 0x33000000;

    /**
     * One Paint serves all letters, so onDraw sets colour and typeface for every letter, or the
     * highlight would carry over to the next ones.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchingLetterChangedListener mListener;
    // Index of the letter under the finger, or -1 while the strip is not touched.
    private int mChoose = -1;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, a 540 px strip gives 540 / 27 = 20 px per letter.
        float slot = (float) getHeight() / LETTERS.length;
        float x = getWidth() / 2f;
        // Centres each letter vertically in its slot.
        float baseline = slot / 2f - (mPaint.descent() + mPaint.ascent()) / 2f;
        for (int i = 0; i < LETTERS.length; i++) {
            boolean chosen = i == mChoose;
            mPaint.setColor(chosen ? TEXT_COLOR_SELECTED : TEXT_COLOR);
            mPaint.setTypeface(chosen ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(LETTERS[i], x, slot * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Uses the same slots as onDraw: y 45 of 540 px gives 45 / 540 * 27 = 2.25, cast to 2,
        // "B". At y -5 the value -0.25 truncates toward zero to 0 and picks "#"; below the bottom
        // the index reaches 27, which the range check drops.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                setBackgroundColor(BACKGROUND_PRESSED);
                // A drag within one letter reports it only once.
                if (index != mChoose && index >= 0 && index < LETTERS.length) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    invalidate();
                }
                // Returning true for DOWN keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                // Resetting to -1 lets the next touch report the same letter again.
                mChoose = -1;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /**
     * Called with the touched letter, "#" or one of "A" to "Z".
     */
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String letter);
    }
}
