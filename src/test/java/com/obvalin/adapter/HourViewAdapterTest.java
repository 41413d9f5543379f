/*
 * Checks under Robolectric that two hour-list adapters bind 12-hour clock labels: a 24-row list
 * with one row per hour, and a 96-row list whose rows step by a quarter hour from midnight.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HourViewAdapterTest {

    /**
     * One activity per test instance serves as the context for every RecyclerView and adapter the
     * test builds.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The row count and the labels the adapter binds in a list at the given rows. */
    private String labels(RecyclerView.Adapter adapter, int... rows) {
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(adapter);
        // Measuring and laying out at 1080x4000 makes the layout manager create and bind view
        // holders. Without this, findViewHolderForAdapterPosition finds nothing. Any row asked for
        // must fall inside that laid-out height.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        // The result is the item count followed by one "|label" per requested row, so a single
        // string comparison checks both.
        String labels = adapter.getItemCount() + "";
        for (int row : rows) {
            labels += "|" + ((TextView) rv.findViewHolderForAdapterPosition(row).itemView).getText();
        }
        return labels;
    }

    @Test
    public void hourAndQuarterHourRowsLabelTheDayIn12Hours() {
        // Row n is hour n, so row 13 binds 1:00 PM.
        assertEquals("24|12:00 AM|1:00 PM|11:00 PM", labels(new HourViewAdapter(activity), 0, 13, 23));
        // Row n is n*15 minutes after midnight. Row 37 is 555 minutes (9:15 AM) and row 48 is 720
        // minutes (12:00 PM).
        assertEquals("96|12:15 AM|9:15 AM|12:00 PM", labels(new HourViewAdapterForEdit(activity), 1, 37, 48));
    }
}
