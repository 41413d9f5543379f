/*
 * Shows a two-button confirmation. OptionsDialog.Builder writes the message, button resources and
 * listener straight into one OptionsDialog, and build() turns them into an AlertDialog through
 * init(). show() only works after build(), since dialog stays null until init runs. Each click is
 * passed to the listener with an empty Bundle.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

/**
 * A message with a positive and a negative button. Back and outside touches do not close it, so
 * one of the listener's two actions always runs.
 */
public class OptionsDialog {

    private AlertDialog dialog;
    private String message;
    private int positiveButton, negativeButton;
    private Listener listener;
    private Activity activity;

    /**
     * Reads the fields once, here, so builder calls made after build() do not change the dialog
     * already created.
     */
    private OptionsDialog init() {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // With no listener the click does nothing but close the dialog.
                        if (listener != null)
                            listener.performPositiveAction(0, new Bundle());
                    }
                })
                .setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null)
                            listener.performNegativeAction(0, new Bundle());
                    }
                })
                .create();
        return this;
    }

    public void show() {
        // Before build() has run, dialog is null and nothing appears.
        if (activity != null && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Both actions get dialog id 0.
     */
    public interface Listener {
        void performPositiveAction(int dialogId, Bundle optional);

        void performNegativeAction(int dialogId, Bundle optional);
    }

    public static class Builder {

        /**
         * Each Builder fills exactly one OptionsDialog, so calling build() again creates a new
         * AlertDialog from the same fields.
         */
        private OptionsDialog optionsDialog;

        public Builder(Activity activity) {
            optionsDialog = new OptionsDialog();
            optionsDialog.activity = activity;
        }

        public Builder message(String message) {
            optionsDialog.message = message;
            return this;
        }

        /**
         * String resource of the positive button.
         */
        public Builder positiveButton(int positiveButton) {
            optionsDialog.positiveButton = positiveButton;
            return this;
        }

        /**
         * String resource of the negative button.
         */
        public Builder negativeButton(int negativeButton) {
            optionsDialog.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            optionsDialog.listener = listener;
            return this;
        }

        public OptionsDialog build() {
            return optionsDialog.init();
        }
    }
}
