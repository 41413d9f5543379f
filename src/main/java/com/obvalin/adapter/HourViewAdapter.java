/*
 * Fills a fixed column of 24 hour labels, one for each hour of the day, with no backing data list.
 * Each row's position is taken as the hour and turned into a 12-hour label by the app's DateUtils.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.utility.DateUtils;

import java.text.SimpleDateFormat;

public class HourViewAdapter extends RecyclerView.Adapter<HourViewAdapter.ViewHolder> {

    private Activity activity;

    private final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm\na");


    public HourViewAdapter(Activity activity) {
        this.activity = activity;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskView = inflater.inflate(R.layout.hour_view_item, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvTime.setText(interpretTime(position));
    }

    /**
     * Turns the hour into minutes and splits them back, so for every row position from 0 to 23 the
     * minute is 0. For example, position 13 gives 780 minutes, then hour 13 and minute 0, which
     * are passed to getTimeIn12Hours.
     */
    public String interpretTime(int hoursOfDay) {
        int minutes = hoursOfDay * 60;
        int minute = minutes % 60;
        int hour = minutes / 60;
        return DateUtils.getInstance().getTimeIn12Hours(hour, minute);
    }

    @Override
    public int getItemCount() {
        // Fixed at 24, one row per hour; binding relies on each position being the hour it shows.
        return 24;
    }

    /**
     * ViewHolder class to keep a references of the UI widgets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTime;

        public ViewHolder(View taskView) {
            super(taskView);
            tvTime = taskView.findViewById(R.id.tvTime);
        }
    }
}
