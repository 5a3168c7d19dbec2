/*
 * Horizontal row of five star images. Tapping star n lights stars 1 to n and reports n to the
 * listener, unless clicks have been turned off.
 */
package com.project.electrician.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.project.electrician.R;

public class RatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }

    private static final int STARS = 5;
    private boolean mClickable = true;
    private OnRatingChangeListener mListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Converts 4 dp to pixels, for example 8 px at density 2.
        int pad = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 1; i <= STARS; i++) {
            // A final copy of i, so each click listener keeps its own rating from 1 to 5.
            final int count = i;
            ImageView star = new ImageView(context);
            star.setPadding(pad, pad, pad, pad);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the bar is not clickable, taps change neither the stars nor the
                    // listener.
                    if (mClickable) {
                        setStar(count);
                        if (mListener != null) {
                            mListener.onRatingChange(count);
                        }
                    }
                }
            });
            addView(star);
        }
        // Starts with no star lit.
        setStar(0);
    }

    /**
     * Lights the first count children, so 3 gives on, on, on, off, off; 0 or less clears all stars
     * and 5 or more lights all. The stars must be the first five children.
     */
    public void setStar(int count) {
        for (int i = 0; i < STARS; i++) {
            ((ImageView) getChildAt(i)).setImageResource(i < count ? R.drawable.star_on : R.drawable.star_off);
        }
    }

    public void setmClickable(boolean clickable) {
        mClickable = clickable;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }
}
