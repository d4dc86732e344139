/*
 * Holds one dialog per activity. startLoadingDialog builds a fresh dialog each time, and
 * dismissDialog closes and forgets it, so either call can be repeated.
 */
package com.belnorex.community.dialog;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * A modal, non-cancelable progress dialog; at most one shows at a time.
 */
public class LoadingDialog {

    private Activity activity;
    private AlertDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void startLoadingDialog() {
        // Repeated starts while the dialog shows do nothing, so a single dismiss closes them all.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        ProgressBar progressBar = new ProgressBar(activity);
        // Converts 24 dp to pixels; at density 2.0 that is 48 px of padding on each side.
        int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
        progressBar.setPadding(padding, padding, padding, padding);

        dialog = new MaterialAlertDialogBuilder(activity)
                .setView(progressBar)
                .setCancelable(false)
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is not showing, so the next start builds a new one.
        dialog = null;
    }
}
