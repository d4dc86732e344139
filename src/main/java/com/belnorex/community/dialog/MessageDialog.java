/*
 * Builds message and confirm dialogs on a given context through a static factory. Each show call
 * makes a new non-cancelable dialog. Every button goes through ButtonListener to the one listener
 * held by the instance. The listener is read when a button is clicked, so it can be set before or
 * after the dialog is shown.
 */
package com.belnorex.community.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belnorex.community.R;

/**
 * Message (one button) and confirm (two buttons) dialogs. The listener, if set, runs for every
 * button: TRUE for the positive one, FALSE for the negative one.
 */
public class MessageDialog {

    private Context context;
    /**
     * Shared by every dialog shown from this instance; while it is null, buttons only close the
     * dialog.
     */
    private MessageDialog.OnConfirmCallbackListener listener;

    public interface OnConfirmCallbackListener {
        void onCallback(Boolean confirmed);
    }

    private MessageDialog(Context context) {
        this.context = context;
    }

    public static MessageDialog newInstance(Context context) {
        return new MessageDialog(context);
    }

    public void setOnConfirmCallbackListener(MessageDialog.OnConfirmCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * Resolves the string and passes it to the String version.
     */
    public void showMessageDialog(int messageResId) {
        showMessageDialog(context.getString(messageResId));
    }

    public void showMessageDialog(String message) {
        createBuilder(null, message)
                .setPositiveButton(R.string.btn_ok, new ButtonListener(true))
                .show();
    }

    public void showMessageDialog(int titleResId, int messageResId) {
        createBuilder(context.getString(titleResId), context.getString(messageResId))
                .setPositiveButton(R.string.btn_ok, new ButtonListener(true))
                .show();
    }

    public void showActionDialog(int messageResId) {
        createBuilder(null, context.getString(messageResId))
                .setPositiveButton(R.string.btn_ok, new ButtonListener(true))
                .setNegativeButton(R.string.btn_cancel, new ButtonListener(false))
                .show();
    }

    public void showActionDialog(int titleResId, int messageResId) {
        createBuilder(context.getString(titleResId), context.getString(messageResId))
                .setPositiveButton(R.string.btn_ok, new ButtonListener(true))
                .setNegativeButton(R.string.btn_cancel, new ButtonListener(false))
                .show();
    }

    private MaterialAlertDialogBuilder createBuilder(String title, String message) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        // A null title leaves the dialog without a title.
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        // Not cancelable, so back or a tap outside cannot close it, and every close goes through a
        // button and the listener.
        builder.setCancelable(false);
        return builder;
    }

    /**
     * As an inner class, it reads the listener current at click time, not the one current at show
     * time.
     */
    private class ButtonListener implements DialogInterface.OnClickListener {
        private final Boolean confirmed;

        ButtonListener(Boolean confirmed) {
            this.confirmed = confirmed;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog is closed before the listener runs, so a listener can finish the
            // activity, as the booking form's does.
            dialog.dismiss();
            if (listener != null) {
                listener.onCallback(confirmed);
            }
        }
    }
}
