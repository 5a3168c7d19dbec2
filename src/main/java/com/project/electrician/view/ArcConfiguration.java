/*
 * Holds the spinner tint for SimpleArcDialog: gray by default, or the orange colour resource when
 * built with a context.
 */
package com.project.electrician.view;

import android.content.Context;
import android.graphics.Color;

import com.project.electrician.R;

public class ArcConfiguration {

    int mColor = Color.GRAY;

    public ArcConfiguration() {
    }

    public ArcConfiguration(Context context) {
        mColor = context.getResources().getColor(R.color.orange);
    }
}
