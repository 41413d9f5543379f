/*
 * Shows a dimmed, non-cancelable dialog with four one-character MaterialEditText fields that
 * collect a one-time code and report it through a Listener. A Builder gathers the activity,
 * listener, purpose code and backpack Bundle, and build() then calls init(), which inflates the
 * layout, attaches a GenericTextWatcher and a GenericKeyListener to each field, and wires the
 * cancel controls. The watcher moves focus forward and back as fields fill or empty. Once all four
 * fields hold text, onOtpCompleted locks them, stores the joined code in the backpack and calls
 * performPositiveAction. clearOtp reopens the fields for another try, and either cancel control
 * dismisses the dialog and calls performNegativeAction.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.plugin.MaterialEditText;
import com.obvalin.utility.Log;
import com.obvalin.utility.Utils;

public class OtpDialog {

    /**
     * Bundle key under which onOtpCompleted stores the joined four-character code before calling
     * performPositiveAction.
     */
    public static final String MESSAGE = "message";
    private final String TAG = OtpDialog.class.getSimpleName();
    private Dialog dialog;
    private String message;
    private String errorMessage;
    private String hint;
    private String positiveButton, negativeButton;
    /**
     * Returned unchanged through both listener callbacks, so a host that shows several of these
     * dialogs can tell which one answered.
     */
    private int purposeCode;
    private Listener listener;
    private Activity activity;
    /**
     * Bundle given to the builder and returned through both callbacks. onOtpCompleted creates it
     * if it is null and writes the code into it, so the caller's own Bundle receives the MESSAGE
     * entry.
     */
    private Bundle backpack;
    /**
     * etOTP1 to etOTP4 hold the code characters in order, but they are bound to the layout ids
     * etOTP3, etOTP4, etOrderId and etPassword. The id switches in the listeners below therefore
     * map id etOTP3 to etOTP1, etOTP4 to etOTP2, etOrderId to etOTP3 and etPassword to etOTP4.
     */
    private MaterialEditText etOTP1;
    private MaterialEditText etOTP2;
    private MaterialEditText etOTP3;
    private MaterialEditText etOTP4;
    /**
     * A TextView that works as a second cancel control. clearOtp shows it for 1500 ms, and the
     * next edit in any field hides it.
     */
    private TextView btnError;
    private ProgressBar progressOtp;
    private Button btnCancel;

    /**
     * Must run after the builder has set activity, because every view lookup and string comes from
     * it. Any exception is only logged, and the partly built instance is still returned. show()
     * and hide() check only that the dialog object exists.
     */
    private OtpDialog init() {

        try {
            dialog = new Dialog(activity, R.style.CardView_Dark);
            dialog.setContentView(R.layout.dialog_repeat_availablity);
            etOTP1 = (MaterialEditText) dialog.findViewById(R.id.etOTP3);
            etOTP2 = (MaterialEditText) dialog.findViewById(R.id.etOTP4);
            etOTP3 = (MaterialEditText) dialog.findViewById(R.id.etOrderId);
            etOTP4 = (MaterialEditText) dialog.findViewById(R.id.etPassword);


            btnError = (TextView) dialog.findViewById(R.id.rlChannelIcon);
            progressOtp = (ProgressBar) dialog.findViewById(R.id.rlCar);

            setFilters();

            Window window = dialog.getWindow();
            // Together with FLAG_DIM_BEHIND below, this darkens the activity behind the dialog to
            // 60 percent.
            window.getAttributes().dimAmount = 0.6f;
            window.getAttributes().windowAnimations = R.style.Base_Widget_AppCompat_TextView_SpinnerItem;
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Back presses and outside touches do not close the dialog. The OnCancelListener below
            // fires only if cancel() is called in code, so the two click handlers are the normal
            // way out.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Resizes the window when the keyboard opens, so the fields stay above it.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onDialogCancel();
                }
            });

            btnCancel = (Button) dialog.findViewById(R.id.btnComplete);
            progressOtp.setVisibility(View.GONE);

            // btnCancel shows the negativeButton text that build() resolved through Utils.assign.
            btnCancel.setText(negativeButton);

            btnError.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogCancel();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDialogCancel();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "init: " + e.getMessage());
        }
        return this;
    }

    /**
     * Dismisses first and then notifies the listener. The backpack passed here can be null if the
     * builder got none and no code was completed.
     */
    private void onDialogCancel() {
        dialog.dismiss();
        if (listener != null) {
            listener.performNegativeAction(purposeCode, backpack);
        }
    }

    /**
     * Checks raw length, so a field holding only a space counts as filled.
     */
    private boolean isNotEmpty(EditText editText) {
        return !editText.getText().toString().isEmpty();
    }

    /**
     * Disables the fields before reporting, so keystrokes can't change the code while the positive
     * action runs. They stay disabled until clearOtp. With no listener the code is not sent and
     * the fields stay locked. Example: fields "4", "8", "1", "9" give "4819" under MESSAGE. The
     * progress bar then replaces btnCancel.
     */
    private void onOtpCompleted() {
        etOTP1.setEnabled(false);
        etOTP2.setEnabled(false);
        etOTP3.setEnabled(false);
        etOTP4.setEnabled(false);
        if (!validate()) {
            String otpCode = etOTP1.getText().toString() + etOTP2.getText().toString() +
                    etOTP3.getText().toString() + etOTP4.getText().toString();
            if (listener != null) {
                if (backpack == null)
                    backpack = new Bundle();
                backpack.putString(MESSAGE, otpCode);
                listener.performPositiveAction(purposeCode, backpack);
                progressOtp.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Returns true when at least one field is empty, meaning stop. Fields are checked from last to
     * first, so the last assignment points focusView at the lowest empty field. Example: fields 2
     * and 4 empty shows two snackbars and focuses etOTP2.
     */
    private boolean validate() {

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(etOTP4.getText().toString())) {
            Utils.snackBar(activity, activity.getString(R.string.otp_empty_field), 0);
            focusView = etOTP4;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP3.getText().toString())) {
            Utils.snackBar(activity, activity.getString(R.string.otp_empty_field), 0);
            focusView = etOTP3;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP2.getText().toString())) {
            Utils.snackBar(activity, activity.getString(R.string.otp_empty_field), 0);
            focusView = etOTP2;
            cancel = true;
        }
        if (TextUtils.isEmpty(etOTP1.getText().toString())) {
            Utils.snackBar(activity, activity.getString(R.string.otp_empty_field), 0);
            focusView = etOTP1;
            cancel = true;
        }

        if (cancel) {
            // Focus the first empty OTP field.
            focusView.requestFocus();
        }

        return cancel;
    }

    /**
     * Needs the four field references from init, so it runs only after the findViewById calls.
     */
    private void setFilters() {
        etOTP1.addTextChangedListener(new GenericTextWatcher(etOTP1));
        etOTP2.addTextChangedListener(new GenericTextWatcher(etOTP2));
        etOTP3.addTextChangedListener(new GenericTextWatcher(etOTP3));
        etOTP4.addTextChangedListener(new GenericTextWatcher(etOTP4));
        etOTP1.setOnKeyListener(new GenericKeyListener(etOTP1));
        etOTP2.setOnKeyListener(new GenericKeyListener(etOTP2));
        etOTP3.setOnKeyListener(new GenericKeyListener(etOTP3));
        etOTP4.setOnKeyListener(new GenericKeyListener(etOTP4));

    }

    public void show() {
        if (activity != null && dialog != null) {
            dialog.show();
        }
    }

    /**
     * Each setText("") fires the watcher with empty text, which moves focus back a field. The
     * final requestFocus leaves the cursor in the first field. btnCancel, hidden by
     * onOtpCompleted, returns only after the 1500 ms delay, or sooner if the user edits a field
     * while btnError is visible.
     */
    public void clearOtp() {
        etOTP1.setText("");
        etOTP2.setText("");
        etOTP3.setText("");
        etOTP4.setText("");
        etOTP1.setEnabled(true);
        etOTP2.setEnabled(true);
        etOTP3.setEnabled(true);
        etOTP4.setEnabled(true);
        etOTP1.requestFocus();
        progressOtp.setVisibility(View.GONE);
        btnError.setVisibility(View.VISIBLE);
        btnError.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
        }, 1500);
    }

    /**
     * Unlike onDialogCancel's dismiss, hide keeps the dialog so a later show() can show it again,
     * and it sends no callback.
     */
    public void hide() {
        if (activity != null && dialog != null) {
                dialog.hide();
        }
    }

    /**
     * Handles the Delete key in an already empty field: focus goes back to the previous field,
     * with the cursor after its character.
     */
    private class GenericKeyListener implements View.OnKeyListener {
        private EditText editText;

        private GenericKeyListener(EditText editText) {
            this.editText = editText;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            switch (editText.getId()) {

                // First field: there is no previous field, so it only moves the cursor to the end
                // of any existing character.
                case R.id.etOTP3:
                    if (!isNotEmpty(etOTP1))
                        break;
                    etOTP1.setSelection(etOTP1.getText().length());
                    break;
                case R.id.etOrderId:
                    // Example: Delete in an empty etOTP3 moves focus to etOTP2. A further Delete
                    // there removes its character, and the watcher then moves focus to etOTP1.
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP3.getText().toString().trim().length() == 0) {
                       etOTP2.requestFocus();
                        if (!isNotEmpty(etOTP2))
                            break;
                        etOTP2.setSelection(etOTP2.getText().length());
                    }
                    break;
                case R.id.etPassword:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP4.getText().toString().trim().length() == 0) {
                        etOTP3.requestFocus();
                        if (!isNotEmpty(etOTP3))
                            break;
                        etOTP3.setSelection(etOTP3.getText().length());
                    }
                    break;

                case R.id.etOTP4:
                    if (keyCode == KeyEvent.KEYCODE_DEL && etOTP2.getText().toString().trim().length() == 0) {
                        etOTP1.requestFocus();
                        if (!isNotEmpty(etOTP1))
                            break;
                        etOTP1.setSelection(etOTP1.getText().length());
                    }
                    break;
            }

            return false;
        }
    }

    /**
     * Drives focus from text length after each change. Lengths 0 and 1 move focus back or forward
     * and may submit; longer text is cut down to one character.
     */
    private class GenericTextWatcher implements TextWatcher {

        private EditText editText;

        private GenericTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Moves focus between the single-digit fields as they are filled or cleared.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit after a failed attempt hides the error control and brings back btnCancel
            // without waiting for clearOtp's delay.
            if (btnError.getVisibility() == View.VISIBLE) {
                btnError.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
            }
            // The field was emptied: focus moves to the previous field, and the first field keeps
            // focus.
            if (s.length() == 0) {
                switch (editText.getId()) {
                    case R.id.etOTP3:
                        break;
                    case R.id.etOTP4:
                        etOTP1.requestFocus();
                        etOTP1.setSelection(etOTP1.getText().length());
                        break;

                    case R.id.etOrderId:
                        etOTP2.requestFocus();
                        etOTP2.setSelection(etOTP2.getText().length());
                        break;

                    case R.id.etPassword:
                        etOTP3.requestFocus();
                        etOTP3.setSelection(etOTP3.getText().length());
                        break;

                }
            } else if (s.length() == 1) {
                switch (editText.getId()) {
                    case R.id.etOTP3:
                        etOTP2.requestFocus();
                        etOTP2.setSelection(etOTP2.getText().length());
                        break;

                    case R.id.etOTP4:
                        etOTP3.requestFocus();
                        etOTP3.setSelection(etOTP3.getText().length());
                        break;

                    case R.id.etOrderId:
                        etOTP4.requestFocus();
                        etOTP4.setSelection(etOTP4.getText().length());
                        break;

                }

            } else if (s.length() > 1) {
                switch (editText.getId()) {
                    case R.id.etOTP3:
                        etOTP1.setText(String.valueOf(s.charAt(1)));
                        etOTP2.requestFocus();
                        etOTP2.setSelection(etOTP2.getText().length());
                        break;

                    case R.id.etOTP4:
                        etOTP2.setText(String.valueOf(s.charAt(1)));
                        etOTP3.requestFocus();
                        etOTP3.setSelection(etOTP3.getText().length());
                        break;

                    case R.id.etOrderId:
                        etOTP3.setText(String.valueOf(s.charAt(1)));
                        etOTP4.requestFocus();
                        etOTP4.setSelection(etOTP4.getText().length());
                        break;

                    case R.id.etPassword:
                        etOTP4.requestFocus();
                        etOTP4.setText(String.valueOf(s.charAt(1)));
                        break;
                }
                // The nested call made by setText above has already checked the fields, so the
                // code is not submitted a second time.
                return;
            }
            // This runs after every edit of one character or none. The OTP is submitted as soon as
            // all four fields are non-empty.
            if (!isNotEmpty(etOTP1) || !isNotEmpty(etOTP2) || !isNotEmpty(etOTP3) || !isNotEmpty(etOTP4))
                return;
            onOtpCompleted();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Implemented by the host. The positive call receives the backpack holding MESSAGE, and the
     * negative call follows either cancel control.
     */
    public interface Listener {
        void performPositiveAction(int purposeCode, Bundle backpack);

        void performNegativeAction(int purposeCode, Bundle backpack);
    }

    public static class Builder {

        private OtpDialog otpDialog;

        /**
         * An activity that implements Listener becomes the listener automatically. listener() can
         * replace it later.
         */
        public Builder(Activity activity) {
            otpDialog = new OtpDialog();
            otpDialog.activity = activity;
            if (activity instanceof Listener)
                otpDialog.listener = (Listener) activity;
        }

        /**
         * The activity comes from getActivity(), and build() reads strings from it, so the
         * fragment must be attached when the builder is created.
         */
        public Builder(Fragment hostFragment) {
            otpDialog = new OtpDialog();
            otpDialog.activity = hostFragment.getActivity();
            if (hostFragment instanceof Listener)
                otpDialog.listener = (Listener) hostFragment;
        }


        public Builder purpose(int purposeCode) {
            otpDialog.purposeCode = purposeCode;
            return this;
        }

        public Builder errorMessage(String errorMessage) {
            otpDialog.errorMessage = errorMessage;
            return this;
        }

        /**
         * Replaces any listener taken from the constructor. Passing null turns off both callbacks.
         */
        public Builder listener(Listener listener) {
            otpDialog.listener = listener;
            return this;
        }


        public Builder backpack(Bundle backpack) {
            otpDialog.backpack = backpack;
            return this;
        }

        public Builder hint(String hint) {
            otpDialog.hint = hint;
            return this;
        }

        public Builder message(String message) {
            otpDialog.message = message;
            return this;
        }

        public Builder positiveButton(String positiveButton) {
            otpDialog.positiveButton = positiveButton;
            return this;
        }

        public Builder negativeButton(String negativeButton) {
            otpDialog.negativeButton = negativeButton;
            return this;
        }

        /**
         * Each text is passed through Utils.assign with a string resource from the activity, and
         * then init() builds the views. A second build() call re-runs init on the same instance
         * and creates a new Dialog.
         */
        public OtpDialog build() {
            otpDialog.hint = Utils.assign(otpDialog.hint, getString(R.string.add_pickup_point));
            otpDialog.message = Utils.assign(otpDialog.message, getString(R.string.failed_to_save_profile_text));
            otpDialog.errorMessage = Utils.assign(otpDialog.errorMessage, getString(R.string.fugu_retry));
            otpDialog.positiveButton = Utils.assign(otpDialog.positiveButton, getString(R.string.sample_password));
            otpDialog.negativeButton = Utils.assign(otpDialog.negativeButton, getString(R.string.changing));
            return otpDialog.init();
        }

        /**
         * Reads through the dialog's activity, so a null activity here throws a
         * NullPointerException.
         */
        private String getString(int strRes) {
            return otpDialog.activity.getString(strRes);
        }
    }


}
