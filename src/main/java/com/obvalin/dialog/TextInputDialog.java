/*
 * Builds a non-cancelable AlertDialog holding a single EditText and reports which button was
 * pressed to a Listener. The Builder writes into the fields of one TextInputDialog, and build()
 * calls init(), which reads those fields once to create the EditText and the dialog. show() only
 * displays what init() made, so it does nothing before build(). The button handlers read the field
 * text and the listener when the button is clicked, not when the dialog is built.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

/**
 * Asks for one line of text. The positive action gets the trimmed text in its bundle under
 * {@link #MESSAGE}.
 */
public class TextInputDialog {

    public static final String MESSAGE = "message";
    private AlertDialog dialog;
    private EditText etInput;
    private String hint;
    private String positiveButton, negativeButton;
    private Listener listener;
    private Activity activity;

    /**
     * Must run after every Builder setter, because the hint and button labels are copied into the
     * views here; later field changes leave the built dialog as it is. Calling it again replaces
     * etInput and dialog with new ones.
     */
    private TextInputDialog init() {
        etInput = new EditText(activity);
        etInput.setHint(hint);
        // Not cancelable, so the back key and touches outside don't close it; only the two buttons
        // do, and AlertDialog dismisses itself after either handler runs.
        dialog = new AlertDialog.Builder(activity)
                .setView(etInput)
                .setCancelable(false)
                .setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Without a listener a press just closes the dialog and the typed text is
                        // dropped.
                        if (listener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(MESSAGE, etInput.getText().toString().trim());
                            listener.performPositiveAction(0, bundle);
                        }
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
        // dialog stays null until build() has run, so showing an unbuilt instance does nothing.
        if (activity != null && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Both actions get dialog id 0.
     */
    public interface Listener {
        void performPositiveAction(int dialogId, Bundle content);

        void performNegativeAction(int dialogId, Bundle content);
    }

    public static class Builder {

        /**
         * Every setter writes into this one instance, so a Builder used after build() changes
         * fields of the dialog it already returned, though not its views.
         */
        private TextInputDialog textInputDialog;

        public Builder(Activity activity) {
            textInputDialog = new TextInputDialog();
            textInputDialog.activity = activity;
        }

        public Builder hint(String hint) {
            textInputDialog.hint = hint;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            textInputDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            textInputDialog.negativeButton = negativeButton;
            return this;
        }

        public Builder listener(Listener listener) {
            textInputDialog.listener = listener;
            return this;
        }

        public TextInputDialog build() {
            return textInputDialog.init();
        }
    }
}
