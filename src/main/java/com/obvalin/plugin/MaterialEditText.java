package com.obvalin.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText whose floating label is its hint.
 */
public class MaterialEditText extends EditText {

    public MaterialEditText(Context context) {
        super(context);
    }

    public MaterialEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the label shown above the text, which is the hint.
     */
    public void setFloatingLabelText(String label) {
        setHint(label);
    }
}
