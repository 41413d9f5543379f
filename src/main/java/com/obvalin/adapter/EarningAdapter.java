/*
 * Binds a list of WeekTask earnings into timeline-style rows and opens a details screen when a row
 * is tapped. onCreateViewHolder inflates each row and records the parent's Context.
 * onBindViewHolder fills the texts and picks the timeline decoration, then installs a click
 * listener that packs the row's WeekTask into an Intent and starts EarningDetailsActivity for a
 * result with shared-element transitions. Inside RelatedTaskActivity the decoration follows row
 * position; in any other host it follows the task's linking status. The caller's list is kept by
 * reference, so the caller must notify the adapter after changing it.
 */
package com.obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.activities.EarningDetailsActivity;
import com.obvalin.activities.RelatedTaskActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.model.earnings.WeekTask;
import com.obvalin.utility.Utils;

import java.util.ArrayList;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {

    /**
     * Host activity: it inflates rows, resolves strings and colors, starts the details screen and
     * receives its result.
     */
    private Activity activity;
    /**
     * Held by reference, not copied; binding and getItemCount read the caller's list directly.
     */
    private ArrayList<WeekTask> tasksList;
    /**
     * Assigned in each onCreateViewHolder call, so it stays null until the first row is created;
     * the click listener builds its Intent with it.
     */
    private Context context;


    public EarningAdapter(Activity activity, @NonNull ArrayList<WeekTask> tasksList) {
        this.activity = activity;
        this.tasksList = tasksList;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View taskView = inflater.inflate(R.layout.layout_earning_item, parent, false);
        return new ViewHolder(taskView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final WeekTask task = tasksList.get(position);
        String job_type = task.getJob_type();
        // The line is built in three steps: the time and job type joined by " - ", then two
        // spaces, then the status label appended as a colored span.
        holder.tvTaskTimeAndType.setText(task.getTime() + " - " + job_type);
        holder.tvTaskTimeAndType.append("  ");
        // The status text and its color both come from the task, the color through the resource id
        // held by the task's status.
        holder.tvTaskTimeAndType.append(getColoredString(activity.getString(task.getTaskStatusDescription()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId)));

        holder.tvTaskId.setText(activity.getString(R.string.id) + " " + task.getJob_id());
        holder.tvMoneyEarned.setText(task.getTotal());
        holder.tvtaskDistanceTime.setText(task.getDistance() + " " + task.getDuration());
        holder.tvDate.setText(task.getDate());
        // Set on every bind because rows are recycled; the separator's visibility is then chosen
        // below.
        holder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // In RelatedTaskActivity the timeline follows list position and the arrow is hidden. With
        // three rows, row 0 gets black_color_oval and a separator, row 1 gets white_oval_stroke
        // and a separator, and row 2 gets white_oval_stroke with no separator.
        if (activity instanceof RelatedTaskActivity) {
            holder.vVerticalSeparator.setVisibility(position == (tasksList.size() - 1) ? View.GONE : View.VISIBLE);
            holder.imgDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            holder.imgRightArrow.setVisibility(View.GONE);
        } else {
            // In other hosts the task's linking status decides. A lone or first task shows the
            // date and black_color_oval with no line above it. Later tasks hide the date and show
            // the line above the dot. The divider shows only for lone and last tasks.
            Constants.TASK_LINKING_STATUS linkedStatus = Constants.TASK_LINKING_STATUS.getLinkingSatusByValue(task.getLinkedStatus());
            switch (linkedStatus) {
                case ONLY_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    break;
                case FIRST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.tvDate.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.GONE);
                    break;
                // The default label sits before LAST_TASK but only catches statuses that no case
                // names; each branch ends in break, so nothing falls through.
                default:
                    holder.vVerticalSeparator.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.tvDate.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.GONE);
                    break;

                case LAST_TASK:
                    holder.vVerticalSeparator.setVisibility(View.GONE);
                    holder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.tvDate.setVisibility(View.GONE);
                    holder.vDivider.setVisibility(View.VISIBLE);
                    holder.vSeparatorAboveimgDot.setVisibility(View.VISIBLE);
                    break;

            }
        }
        // A new listener is set on each bind, so the captured task and holder match the row now
        // shown.
        holder.rlTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppManager.getInstance().logFirebaseEvent("open_earning_details");
                Intent intent = new Intent(context, EarningDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The task travels as a Parcelable keyed by the WeekTask class name, so the
                // receiving screen has to read it with that same key.
                bundle.putParcelable(WeekTask.class.getName(), task);
                intent.putExtras(bundle);

                // Each pair links a row view to a transition name; the started activity animates
                // whichever of its views carries a matching transition name.
                final Pair<View, String> pairAddress = Pair.create((View) holder.tvTaskId, "taskId");
                final Pair<View, String> pairTaskTypeAndTimeDate = Pair.create((View) holder.tvTaskTimeAndType, "taskTypeAndTime");
                final Pair<View, String> pairDistanceCost = Pair.create((View) holder.tvtaskDistanceTime, "distanceDuration");
                final Pair<View, String> pairEarned = Pair.create((View) holder.tvMoneyEarned, "moneyEarned");

                ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairAddress, pairTaskTypeAndTimeDate, pairDistanceCost, pairEarned);
                // The result comes back to the host's onActivityResult under request code 507.
                activity.startActivityForResult(intent, 507, activityOptions.toBundle());
                Utils.hideSoftKeyboard(activity);
            }
        });
    }


    @Override
    public int getItemCount() {
        return tasksList.size();
    }

    /**
     * Wraps the whole word in one color span; with SPAN_EXCLUSIVE_EXCLUSIVE, text inserted later
     * at either edge does not take the color. A nine-character word gets a span from 0 to 9, and
     * an empty word gets an empty span.
     */
    public Spannable getColoredString(String word, int color) {
        Spannable spannable = new SpannableString(word);
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }


    /**
     * ViewHolder class to keep a references of the UI widgets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgRightArrow;
        private View taskView;

        private final TextView tvMoneyEarned;
        private final TextView tvtaskDistanceTime;
        private final TextView tvDate;
        private final TextView tvTaskId;
        private TextView tvTaskTimeAndType;
        private View vVerticalSeparator;
        private View vSeparatorAboveimgDot;
        private ImageView imgDot;
        private View rlTask;
        private View vDivider;

        /**
         * Looks up every row view once per holder, so binding reuses the references instead of
         * searching the hierarchy again.
         */
        public ViewHolder(View taskView) {
            super(taskView);
            this.taskView = taskView;
            tvDate = (TextView) taskView.findViewById(R.id.tvDate);
            tvTaskTimeAndType = (TextView) taskView.findViewById(R.id.tvTimeAndType);
            tvTaskId = (TextView) taskView.findViewById(R.id.tvTaskId);
            tvtaskDistanceTime = (TextView) taskView.findViewById(R.id.tvtaskDistanceTime);
            tvMoneyEarned = (TextView) taskView.findViewById(R.id.tvMoneyEarned);
            vVerticalSeparator = taskView.findViewById(R.id.vSeparator);
            vSeparatorAboveimgDot = taskView.findViewById(R.id.vSeparatorAboveimgDot);
            imgDot = taskView.findViewById(R.id.imgDot);
            imgRightArrow = taskView.findViewById(R.id.imgRightArrow);
            rlTask = taskView.findViewById(R.id.rlTask);
            vDivider = taskView.findViewById(R.id.vDivider);


        }

        public View getTaskView() {
            return taskView;
        }
    }
}
