/*
 * A dialog with an HTML title and two buttons that both only dismiss it; MainActivity shows it for
 * its popup and ad award messages.
 */
package com.sysator.android.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.sysator.android.R;

public class MainDialog extends Dialog implements View.OnClickListener {

    private View dismissButton;
    private View confirmButton;

    private TextView titleTextView;

    public MainDialog(@NonNull Context context) {
        super(context, R.style.Dialog);
    }

    /**
     * Views are found here, which Dialog runs on the first show, so showHtmlTitle only works after
     * show().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_dialog);

        dismissButton = findViewById(R.id.dismiss_button);
        dismissButton.setOnClickListener(this);

        titleTextView = findViewById(R.id.title_text_view);


        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
    }

    public void showHtmlTitle(String title) {
        // The title is parsed as HTML, so server text can carry markup such as bold tags.
        titleTextView.setText(Html.fromHtml(title));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dismiss_button:
                this.dismiss();
                break;
            case R.id.confirm_button:
                this.dismiss();
                break;
        }
    }
}
