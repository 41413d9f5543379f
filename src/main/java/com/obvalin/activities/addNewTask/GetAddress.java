/*
 * Lets the user look up an address by text and pick one of the matches. The search key or the
 * search button runs search, which hides the keyboard and queries the Geocoder, either through its
 * listener or through the FindAddresses task depending on the API level. Both paths end in
 * showAddresses, which refills two parallel lists on the main thread. A tap returns the picked
 * entry's text and coordinates and closes the screen.
 */
package com.obvalin.activities.addNewTask;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.obvalin.R;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds addresses for the typed text through the Geocoder. "address_type" ("pickup", "delivery"
 * or "address") picks the field's hint. A tap returns RESULT_OK with "selected_address" (String)
 * and "selected_latlng" (LatLng).
 */
public class GetAddress extends BaseActivity {

    /**
     * Upper bound on the matches asked of the Geocoder, on both lookup paths.
     */
    private static final int MAX_RESULTS = 5;

    private EditText etSearchAddress;
    private Geocoder geocoder;
    /**
     * Kept for the coordinates, while addressTexts holds the shown text. Only showAddresses
     * changes the two, clearing and filling both together, so a list position indexes both.
     */
    private final ArrayList<Address> addresses = new ArrayList<>();
    /** Display text of each entry in addresses, at the same index. */
    private final ArrayList<String> addressTexts = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_address);
        geocoder = new Geocoder(this);
        etSearchAddress = (EditText) findViewById(R.id.etSearchAddress);
        String addressType = getIntent().getStringExtra("address_type");
        // Any other or missing type falls back to the generic hint.
        etSearchAddress.setHint("pickup".equals(addressType) ? R.string.hint_pickup_address
                : "delivery".equals(addressType) ? R.string.hint_delivery_address : R.string.hint_address);
        etSearchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    // Only the search action is consumed; returning false lets other editor
                    // actions keep their default handling.
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btnSearchAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, addressTexts);
        ListView lvAddresses = (ListView) findViewById(R.id.lvAddresses);
        lvAddresses.setAdapter(adapter);
        lvAddresses.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The coordinates are wrapped in a LatLng so the caller gets them as one
                // Parcelable value next to the text.
                Address address = addresses.get(position);
                setResult(RESULT_OK, new Intent().putExtra("selected_address", addressTexts.get(position))
                        .putExtra("selected_latlng", new LatLng(address.getLatitude(), address.getLongitude())));
                Transition.exit(GetAddress.this);
            }
        });
    }

    /**
     * From API 33 the Geocoder answers through a listener, on a worker thread; before that the
     * blocking lookup runs in FindAddresses.
     */
    private void search() {
        Utils.hideSoftKeyboard(this, etSearchAddress);
        String text = Utils.get(etSearchAddress);
        // Each path delivers to showAddresses, which moves to the main thread itself, so the
        // listener callbacks need no thread handling of their own.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> result) {
                    showAddresses(result);
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e(TAG, "Geocoder: " + errorMessage);
                    // An error is treated like no match: the list empties and the not-found toast
                    // shows.
                    showAddresses(null);
                }
            });
        } else {
            new FindAddresses().execute(text);
        }
    }

    /**
     * Replaces the list with the found addresses on the main thread. The Geocoder answers null or
     * an empty list when nothing matches.
     */
    private void showAddresses(final List<Address> result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both lists clear first, so each search replaces the previous matches rather than
                // adding to them.
                addresses.clear();
                addressTexts.clear();
                if (result != null) {
                    for (Address address : result) {
                        addresses.add(address);
                        addressTexts.add(toText(address));
                    }
                }
                adapter.notifyDataSetChanged();
                if (addresses.isEmpty()) {
                    Toast.makeText(GetAddress.this, R.string.resultNotFound, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Joins the address lines with ", ".
     */
    private static String toText(Address address) {
        StringBuilder text = new StringBuilder();
        // getMaxAddressLineIndex is -1 for an address with no lines, which gives an empty string.
        // Example: the lines "Line A" and "Line B" give "Line A, Line B".
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            text.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
        }
        return text.toString();
    }

    /**
     * Runs the blocking Geocoder lookup off the main thread (before API 33).
     */
    private class FindAddresses extends AsyncTask<String, Void, List<Address>> {

        @Override
        protected List<Address> doInBackground(String... params) {
            try {
                // An IOException from the lookup is logged and turned into null, which
                // showAddresses treats as no match.
                return geocoder.getFromLocationName(params[0], MAX_RESULTS);
            } catch (IOException e) {
                Log.e(TAG, "Geocoder: " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            // onPostExecute already runs on the main thread, so runOnUiThread in showAddresses
            // runs the update at once.
            showAddresses(result);
        }
    }
}
