/*
 * Loading dialog built in code, with an indeterminate spinner beside a fixed text label. The
 * spinner is tinted with an ArcConfiguration's colour at construction or later through
 * setConfiguration.
 */
package com.project.electrician.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SimpleArcDialog extends Dialog {

    private ProgressBar mProgress;

    public SimpleArcDialog(Context context, int theme, ArcConfiguration configuration) {
        super(context, theme);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // 16 dp in pixels, used around the layout and between the spinner and the text.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mProgress = new ProgressBar(context);
        mProgress.setIndeterminate(true);
        TextView text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        text.setText("加载中...");
        layout.addView(mProgress);
        layout.addView(text);
        setContentView(layout);
        // Touches outside the dialog do not close it; the back key still can, because cancelable
        // is left unchanged.
        setCanceledOnTouchOutside(false);
        // Runs last so that mProgress already exists to be tinted.
        setConfiguration(configuration);
    }

    public void setConfiguration(ArcConfiguration configuration) {
        // SRC_IN paints mColor over only the drawable's visible pixels, keeping its shape.
        mProgress.getIndeterminateDrawable().setColorFilter(configuration.mColor, PorterDuff.Mode.SRC_IN);
    }
}
