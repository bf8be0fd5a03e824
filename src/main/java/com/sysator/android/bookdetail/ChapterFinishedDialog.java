/*
 * A themed dialog with a dismiss button and a confirm button, and both of them only close it.
 */
package com.sysator.android.bookdetail;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.sysator.android.R;

public class ChapterFinishedDialog extends Dialog implements View.OnClickListener {


    /**
     * Applies the R.style.Dialog theme.
     */
    public ChapterFinishedDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapter_finished_dialog);

        // The buttons are looked up in onCreate, so these fields stay null until the dialog is
        // first shown.
        dismissButton = findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    private View dismissButton;

    private View confirmButton;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss_button:
                dismiss();
                break;
            // Confirm does the same as dismiss; it carries no separate action.
            case R.id.confirm_button:
                dismiss();
                break;

        }
    }
}
