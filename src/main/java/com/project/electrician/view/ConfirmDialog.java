/*
 * Confirmation dialog that shows a message set through setText; its OK and cancel buttons report
 * to the listener given at construction.
 */
package com.project.electrician.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.project.electrician.R;

public class ConfirmDialog extends Dialog {

    public interface OnDialogSelectListener {
        void onConfirmed();

        void onCancel();
    }

    private TextView mMessage;

    public ConfirmDialog(Context context, final OnDialogSelectListener listener) {
        super(context, R.style.dialog);
        setContentView(R.layout.dialog_confirm);
        mMessage = (TextView) findViewById(R.id.confirm_message);
        findViewById(R.id.confirm_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses before reporting, so the listener runs with the dialog already
                // closed.
                dismiss();
                listener.onConfirmed();
            }
        });
        findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only reports, and the dialog stays shown unless the listener dismisses
                // it.
                listener.onCancel();
            }
        });
    }

    public void setText(String text) {
        mMessage.setText(text);
    }
}
