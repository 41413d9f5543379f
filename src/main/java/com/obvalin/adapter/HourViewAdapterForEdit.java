/*
 * Shows a day as 96 rows, one for each 15-minute step, and labels each row with its clock time in
 * 12-hour form. onCreateViewHolder inflates a row with the activity's inflater service.
 * onBindViewHolder fills the row's one text view through interpretTime, which turns a row position
 * into an hour and a minute and passes them to DateUtils for formatting.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.DateUtils;

import java.text.SimpleDateFormat;

public class HourViewAdapterForEdit extends RecyclerView.Adapter<HourViewAdapterForEdit.ViewHolder> {

    private Activity activity;
    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");

    public HourViewAdapterForEdit(Activity activity) {
        this.activity = activity;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;

        public ViewHolder(View v) {
            super(v);
            tvTime = (TextView) v.findViewById(R.id.tvTime);
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.hour_view_item_edit, parent, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tvTime.setText(interpretTime(position));
    }


    public String interpretTime(int position_new) {
        // Each position adds one 15-minute step. Position 7 gives 105 minutes, which splits into
        // minutes 105 % 60 = 45 and hour 105 / 60 = 1.
        int addMinutes = 15 * position_new;
        int hour;
        int minutes = addMinutes % 60;
        hour = addMinutes / 60;
        return DateUtils.getInstance().getTimeIn12Hours(hour, minutes);


    }

    @Override
    public int getItemCount() {
        // 24 hours of 15-minute steps make 96 rows, so the last position, 95, maps to hour 23 and
        // minute 45.
        return 96;
    }
}
