package com.norvorix.cozairadio.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * One flip-clock card that shows a value as two digits.
 */
public class Flipmeter extends TextView {

    private static final long HALF_FLIP_MILLIS = 150;

    public Flipmeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With animate and a value that differs from the shown one, the card turns away, takes the
     * new digits and turns back. The first value is shown at once, as there is nothing to flip.
     */
    public void setValue(int value, boolean animate) {
        final String digits = String.format(Locale.ENGLISH, "%02d", value);
        if (!animate || getText().length() == 0 || digits.contentEquals(getText())) {
            setText(digits);
            return;
        }
        animate().rotationX(90).setDuration(HALF_FLIP_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                setText(digits);
                setRotationX(-90);
                animate().rotationX(0).setDuration(HALF_FLIP_MILLIS);
            }
        });
    }
}
