/*
 * Drives the OTP dialog's four single-character fields through Robolectric. The listener records
 * the MESSAGE string from the positive action and counts how often it runs. The tests check that
 * input moves focus forward, that deleting moves it back, that a field keeps only its newest
 * character, and that filling the last field submits exactly once and disables the fields.
 */
package com.obvalin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obvalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtpDialogTest {

    /**
     * These are the input fields in the order the tests type into them. setUp fills them from the
     * ids listed there.
     */
    private final EditText[] f = new EditText[4];
    /**
     * Stays null until the positive action runs, so the tests use null to mean nothing has been
     * submitted yet.
     */
    private String submitted;
    private int submissions;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new OtpDialog.Builder(activity).listener(new OtpDialog.Listener() {
            @Override
            public void performPositiveAction(int purposeCode, Bundle backpack) {
                submitted = backpack.getString(OtpDialog.MESSAGE);
                submissions++;
            }

            @Override
            public void performNegativeAction(int purposeCode, Bundle backpack) {
            }
        }).build().show();
        int[] ids = {R.id.etOTP3, R.id.etOTP4, R.id.etOrderId, R.id.etPassword};
        for (int i = 0; i < 4; i++) {
            // The latest dialog is the one shown a few lines above in this setUp.
            f[i] = ShadowDialog.getLatestDialog().findViewById(ids[i]);
        }
    }

    @Test
    public void eachDigitMovesFocusOnAndTheFourthSubmits() {
        for (int i = 0; i < 3; i++) {
            f[i].setText(String.valueOf(i + 1));
            // Typing a digit moves focus to the next field, and the first three fields alone do
            // not submit.
            assertTrue(f[i + 1].isFocused());
            assertNull(submitted);
        }
        f[3].setText("4");
        assertEquals("1234", submitted);
        // Fails if either the first or the last field is still enabled after submission.
        assertFalse(f[0].isEnabled() || f[3].isEnabled());
    }

    @Test
    public void twoCharsPastedIntoTheLastFieldSubmitOnce() {
        for (int i = 0; i < 3; i++) {
            f[i].setText(String.valueOf(i + 1));
        }
        // The field keeps only the last character, so "45" leaves "5", and the message reads
        // "1235".
        f[3].setText("45");
        assertEquals("1235", submitted);
        assertEquals(1, submissions);
    }

    @Test
    public void secondCharReplacesTheFirstAndDeleteMovesBack() {
        f[1].setText("3");
        // Appending makes "37", but the field keeps only the newer "7" and passes focus on.
        f[1].append("7");
        assertEquals("7", f[1].getText().toString());
        assertTrue(f[2].isFocused());
        f[2].setText("5");
        // Clearing a field moves focus back to the one before it.
        f[2].setText("");
        assertTrue(f[1].isFocused());
        f[3].requestFocus();
        // The fourth field is empty in this test, so DEL there moves focus back to the third.
        f[3].dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertTrue(f[2].isFocused());
    }
}
