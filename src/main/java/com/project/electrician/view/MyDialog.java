/*
 * Dialog that shows a caller-built view in the given theme.
 */
package com.project.electrician.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class MyDialog extends Dialog {

    public MyDialog(Context context, View content, int themeResId) {
        super(context, themeResId);
        setContentView(content);
    }
}
