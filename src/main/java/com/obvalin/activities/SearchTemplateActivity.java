/*
 * Offers a filterable list of template strings and returns the one tapped. The ListView's adapter
 * wraps shownTemplates, so filter rebuilds that list in place and then notifies the adapter.
 * Filtering runs once on create with empty text, which shows every template, and again after each
 * edit of the search field.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Transition;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the templates passed in "templates_array" (may be null) under a filter field. A tap
 * returns the template under "selected_template" with RESULT_OK.
 */
public class SearchTemplateActivity extends BaseActivity {

    private String[] templates;
    /** The templates matching the filter, in their original order. */
    private final ArrayList<String> shownTemplates = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_template);
        templates = getIntent().getStringArrayExtra("templates_array");
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, shownTemplates);
        ListView lvTemplates = (ListView) findViewById(R.id.lvTemplates);
        lvTemplates.setAdapter(adapter);
        lvTemplates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes shownTemplates, the filtered list, so the returned string is
                // the one on screen even when the filter hides earlier templates.
                setResult(RESULT_OK, new Intent().putExtra("selected_template", shownTemplates.get(position)));
                Transition.exit(SearchTemplateActivity.this);
            }
        });
        EditText etSearchTemplate = (EditText) findViewById(R.id.etSearchTemplate);
        etSearchTemplate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        // Fills the list on first show; without this call nothing appears until the user types.
        filter("");
    }

    /**
     * Shows the templates that contain the text, ignoring case; empty text shows them all.
     */
    private void filter(String text) {
        shownTemplates.clear();
        if (templates != null) {
            // Only the query is trimmed, and both sides are lowered with the same locale. Example:
            // " del " becomes "del", which matches "Delivery" but not "Pickup". A null templates
            // array leaves the list empty whatever is typed.
            String query = text.trim().toLowerCase(Locale.getDefault());
            for (String template : templates) {
                if (template.toLowerCase(Locale.getDefault()).contains(query)) {
                    shownTemplates.add(template);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
