/*
 * Stand-in for com.mukesh:country-picker, which no registry here serves; not the real library.
 * A support DialogFragment listing every country with its dial code; its list is built in code.
 */
package com.mukesh.countrypicker;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing countries; a tap reports the country to the {@link CountryPickerListener}.
 */
public class CountryPicker extends DialogFragment {

    private static final String TITLE = "dialog_title";
    private CountryPickerListener listener;

    /**
     * A picker with the given dialog title.
     */
    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, title);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString(TITLE));
        final List<Country> countries = Country.getAllCountries();
        List<String> rows = new ArrayList<>();
        for (Country country : countries) {
            rows.add(country.name + " (" + country.dialCode + ")");
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = countries.get(position);
                listener.onSelectCountry(country.name, country.code, country.dialCode, 0);
            }
        });
        return listView;
    }
}
