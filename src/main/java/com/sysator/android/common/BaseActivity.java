/*
 * Base activity that lazily builds one loading dialog and reuses it, and shows or hides the soft
 * keyboard through the input method service.
 */
package com.sysator.android.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Base of the app's activities: one loading dialog and the soft keyboard.
 */
public class BaseActivity extends Activity {

    private ProgressDialog loadingDialog;

    public void showLoadingDialog() {
        // The dialog is created on first use and kept for the activity's life. It is not
        // cancelable, so back cannot dismiss it and only hideLoadingDialog closes it.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        // Repeated calls while the dialog is up do not show it again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hideLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void showSoftInput(View view) {
        view.requestFocus();
        getInputMethodManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideSoftInput() {
        // Hiding needs a window token, taken from the focused view. With nothing focused, the call
        // does nothing.
        View view = getCurrentFocus();
        if (view != null) {
            getInputMethodManager().hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private InputMethodManager getInputMethodManager() {
        return (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
