package com.obvalin.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Dropdown adapter for customer phone suggestions, one android select_dialog_item row per number,
 * the same rows CreateTaskActivity builds for its autocomplete fields.
 */
public class AutofillPhoneAdapter extends ArrayAdapter<String> {

    public AutofillPhoneAdapter(Context context, List<String> phones) {
        super(context, android.R.layout.select_dialog_item, phones);
    }
}
