/*
 * Shows one row per day of fleet history, with the day's formatted date and task count, and
 * reports taps on days that have tasks. updateData swaps in a new list and redraws. Each row's
 * click listener reads the current list at tap time through getAdapterPosition, so it follows
 * replaced data. A tap on a day with zero tasks shows a snackbar instead of calling the
 * OnDateClickListener.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.databinding.LayoutFleetHistoryBinding;
import com.obvalin.model.FleetHistoryData;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class FleetHistoryAdapter extends RecyclerView.Adapter<FleetHistoryAdapter.ViewHolder> {

    private Activity activity;
    private static final String TAG = "FleetHistoryAdapter";
    /**
     * The constructor replaces this empty list with the caller's reference, which may be null;
     * getItemCount treats null as zero rows.
     */
    private ArrayList<FleetHistoryData> historyDatas = new ArrayList<>();
    private OnDateClickListener listener;

    public FleetHistoryAdapter(Activity activity, ArrayList<FleetHistoryData> datas, OnDateClickListener listener) {
        this.activity = activity;
        historyDatas = datas;
        this.listener = listener;
    }

    /**
     * Keeps the given reference and redraws every row, with no per-item change events.
     */
    public void updateData(ArrayList<FleetHistoryData> datas) {
        this.historyDatas = datas;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_signup_template_checkbox, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The Today tag appears only on the first row, and only when that row's date, parsed into
        // a Date by the app's DateUtils, falls on the current day. A date of today at any other
        // position gets no tag.
        if (position == 0 && android.text.format.DateUtils.isToday(DateUtils.getInstance().getDate(historyDatas.get(position).getDate()).getTime())) {
            holder.historyBinding.tvTimeAndType.setText(historyDatas.get(position).getFormattedDate());
            holder.historyBinding.tvTimeAndType.append("  ");
            holder.historyBinding.tvTimeAndType.append(getColoredString(activity.getString(R.string.today), ContextCompat.getColor(activity, R.color.tab_layout_text_color)));
        } else {
            holder.historyBinding.tvTimeAndType.setText(historyDatas.get(position).getFormattedDate());
        }
        holder.historyBinding.tvAddress.setText(activity.getString(R.string.total_tasks) + ": " + historyDatas.get(position).getTotalTasks());
    }

    @Override
    public int getItemCount() {
        return (historyDatas == null) ? 0 : historyDatas.size();
    }

    public Spannable getColoredString(String word, int color) {
        Spannable spannable = new SpannableString(word);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        LayoutFleetHistoryBinding historyBinding;

        public ViewHolder(View itemView) {
            super(itemView);
            historyBinding = DataBindingUtil.bind(itemView);
            // Installed once per holder, not on each bind, so it looks up the item by adapter
            // position only when clicked.
            historyBinding.rlTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The total arrives as a string. For "3" the listener receives that day's
                        // date, and for "0" the snackbar is shown. A value that does not parse as
                        // an integer is caught below, and the tap then only prints the stack
                        // trace.
                        if (Integer.parseInt(historyDatas.get(getAdapterPosition()).getTotalTasks()) > 0) {
                            listener.onClickItem(historyDatas.get(getAdapterPosition()).getDate());
                        } else {
                            // The snackbar text depends on AppManager's English-language check.
                            String text = AppManager.getInstance().isEnglishLanguage(activity) ?
                                    (activity.getString(R.string.repeat_on_text) + " " + AppManager.getInstance().callTaskas(activity) + " " + activity.getString(R.string.hint_custom_url))
                                    : activity.getString(R.string.power_saving_mode_text);
                            Utils.snackBar(activity,
                                    text,
                                    2);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Receives the raw date string of a tapped day whose task total is above zero.
     */
    public interface OnDateClickListener {
        void onClickItem(String task_date);
    }


}
