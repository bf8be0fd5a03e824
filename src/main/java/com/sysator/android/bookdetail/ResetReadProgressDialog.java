/*
 * A confirmation dialog: its two dismiss buttons close it, and its confirm button runs whatever
 * listener the caller sets.
 */
package com.sysator.android.bookdetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sysator.android.R;

public class ResetReadProgressDialog extends Dialog implements View.OnClickListener {

    public ResetReadProgressDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_read_progress_dialog);

        dismissButton = findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(this);

        dismissButton2 = findViewById(R.id.dismiss_button_2);
        dismissButton2.setOnClickListener(this);

        // Confirm gets no listener here, and this class's onClick does not handle it; the caller
        // supplies one through setConfirmListener.
        confirmButton = findViewById(R.id.confirm_button);
    }

    private View dismissButton;

    private View dismissButton2;

    private View confirmButton;

    /**
     * Works only after show() has run onCreate, since confirmButton is null until then. The dialog
     * does not close itself on confirm, so the listener must call dismiss.
     */
    public void setConfirmListener(View.OnClickListener clickListener) {
        confirmButton.setOnClickListener(clickListener);
    }

    @Override
    public void onClick(View v) {
        // Only the two dismiss buttons are routed to this handler.
        switch (v.getId()) {
            case R.id.dismiss_button:
                dismiss();
                break;
            case R.id.dismiss_button_2:
                dismiss();
                break;
        }
    }
}
